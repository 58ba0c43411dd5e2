/*
 * JSON payload of a game invitation message, parsed in GameMessageBean and copied into a
 * GaltenorAppInfo by its setupAppInfo.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class GameMessage implements Serializable {

    public int version = 0;

    public String businessID = "game";

    public int id;
    public String icon;
    public String name;
    public String pkgName;
    public String cover;
    /**
     * A value of 0 counts as unset: GameMessageBean.getColor then returns opaque black,
     * 0xff000000.
     */
    public int color;
    /**
     * 渠道号
     */
    public int apkFrom;
    public int hasThirdDomain;
    public String buttonText;
    /**
     * Passed to DownButtonHandler.isNotEmpty; when that returns false, setupAppInfo sets
     * downloadButtonVisible to 1.
     */
    public int buttonStatus;

    @Override
    public String toString() {
        return "GameMessage{" +
                "version=" + version +
                ", businessID='" + businessID + '\'' +
                ", id=" + id +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", cover='" + cover + '\'' +
                ", color=" + color +
                ", apkFrom=" + apkFrom +
                ", hasThirdDomain=" + hasThirdDomain +
                ", buttonText='" + buttonText + '\'' +
                ", buttonStatus=" + buttonStatus +
                '}';
    }
}
