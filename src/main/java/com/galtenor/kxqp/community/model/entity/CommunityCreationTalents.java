package com.galtenor.kxqp.community.model.entity;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.List;
import java.util.Objects;

/**
 * 社区本周创作达人
 */
public class CommunityCreationTalents implements AdapterItem {
    public int communityId;
    public List<CommunityMember> talents;

    @Override
    public int getItemViewType() {
        return 10;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem other) {
        return other instanceof CommunityCreationTalents
                && communityId == ((CommunityCreationTalents) other).communityId;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem other) {
        return areItemsTheSame(other) && Objects.equals(talents, ((CommunityCreationTalents) other).talents);
    }
}
