package com.galtenor.kxqp.community.model.entity;

/**
 * 社区活动入口：开启时显示图标，点击打开活动地址
 */
public class CommunityCelebration {
    public boolean open;
    public String icon;
    public String url;
}
