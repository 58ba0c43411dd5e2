package com.galtenor.kxqp.community.model.entity;

import java.util.List;

/**
 * 社区成员页：管理员、自己与身份组
 */
public class CommunityMembersResult {
    public List<CommunityMember> adminList;
    public CommunityMember mine;
    public List<CommunityRoleGroup> identityList;
}
