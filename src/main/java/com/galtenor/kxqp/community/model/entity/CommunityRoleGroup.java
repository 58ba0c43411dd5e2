package com.galtenor.kxqp.community.model.entity;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.List;
import java.util.Objects;

/**
 * 社区身份组
 */
public class CommunityRoleGroup implements AdapterItem {
    public int id;
    public String name;
    public String intro;
    public int communityId;
    /** 当前用户是否为版主，由页面写入 */
    public boolean isModerator;
    public List<CommunityMember> members;

    public CommunityRoleGroup() {
    }

    public CommunityRoleGroup(int id, String name, String intro) {
        this.id = id;
        this.name = name;
        this.intro = intro;
    }

    @Override
    public int getItemViewType() {
        return 11;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem other) {
        return other instanceof CommunityRoleGroup && id == ((CommunityRoleGroup) other).id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem other) {
        return equals(other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommunityRoleGroup that = (CommunityRoleGroup) o;
        return id == that.id && communityId == that.communityId && isModerator == that.isModerator
                && Objects.equals(name, that.name) && Objects.equals(intro, that.intro)
                && Objects.equals(members, that.members);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
