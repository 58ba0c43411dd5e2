package com.galtenor.kxqp.community.model.entity;

/**
 * 版主状态：id 为社区 id，isAdmin 表示当前用户是否为该社区版主
 */
public class CommunityModerator {
    public int id;
    public boolean isAdmin;

    public CommunityModerator() {
    }

    public CommunityModerator(int id, boolean isAdmin) {
        this.id = id;
        this.isAdmin = isAdmin;
    }
}
