package com.galtenor.kxqp.community.model.entity;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.List;
import java.util.Objects;

/**
 * 社区管理团队
 */
public class CommunityManagerTeam implements AdapterItem {
    public int id;
    public int communityId;
    public boolean isModerator;
    public List<CommunityMember> members;

    @Override
    public int getItemViewType() {
        return 8;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem other) {
        return other instanceof CommunityManagerTeam && id == ((CommunityManagerTeam) other).id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem other) {
        if (!(other instanceof CommunityManagerTeam)) return false;
        CommunityManagerTeam that = (CommunityManagerTeam) other;
        return id == that.id && communityId == that.communityId && isModerator == that.isModerator
                && Objects.equals(members, that.members);
    }
}
