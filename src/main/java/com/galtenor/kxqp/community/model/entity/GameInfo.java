package com.galtenor.kxqp.community.model.entity;

/**
 * 游戏基本信息
 */
public class GameInfo {
    public int id;
    public String name;
    public String icon;
    public String pkgName;
}
