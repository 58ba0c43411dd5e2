package com.galtenor.kxqp.community.model.entity;

import java.util.List;

/**
 * 社区详情
 */
public class CommunityDetail extends Community {
    public String cover;
    /** 社区等级 */
    public int level;
    public String members;
    public boolean isJoin;
    public boolean isModerator;
    public boolean isGame;
    /** 当前用户在社区的等级 */
    public String userLevel;
    /** 当前用户在社区的角色，设置后优先显示 */
    public String userRole;
    public List<User> user;
    public List<PlanetEntrance> urlList;
    /** 进入社区时的欢迎弹窗 */
    public JoinCommunityResult alert;

    public String getHot() {
        return hot == null ? "0" : hot;
    }

    public String getUserLevel() {
        return userRole == null || userRole.isEmpty() ? userLevel : userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }
}
