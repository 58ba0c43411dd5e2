package com.galtenor.kxqp.community.model.entity;

/**
 * 社区建设信息：等级、热度进度、理念与规则
 */
public class CommunityDesign {
    public int level;
    public String hot;
    public int hotProgress;
    public String vision;
    public String rule;

    public String getHot() {
        return hot == null ? "0" : hot;
    }
}
