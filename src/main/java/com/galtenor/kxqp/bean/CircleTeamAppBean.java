package com.galtenor.kxqp.bean;

/**
 * A game that has a team circle, as the home tab lists it: its package, name, circle app id and
 * icon address.
 */
public class CircleTeamAppBean {
    public String pkgName;
    public String appName;
    public int appId;
    public String apkIcon;
}
