/*
 * Holds an app's name, package and server codes as Gson reads them, and turns gameType and
 * isRemind into yes-or-no checks.
 */
package com.galtenor.kxqp.bean;

import com.google.gson.annotations.SerializedName;

public class NeedRemindAppInfo {
    @SerializedName("appName")
    public String appName;
    @SerializedName("pkgName")
    public String pkgName;
    @SerializedName("gametype")
    public int gameType;
    @SerializedName("attr")
    public int attr;
    @SerializedName("isremind")
    public int isRemind;

    /**
     * True only for gameType 7 or 16; gameType 4 is the separate forbidden case, so no value
     * passes both checks.
     */
    public boolean isUnableCheat() {
        return gameType == 7
                || gameType == 16;
    }

    /**
     * Only isremind 1 means a reminder; 0 or any other value means none.
     */
    public boolean isNeedRemind() {
        return isRemind == 1;
    }

    public boolean isForbiden() {
        return gameType == 4;
    }

    @Override
    public String toString() {
        return "NeedRemindAppInfo{" +
                "appName='" + appName + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", gameType=" + gameType +
                ", attr=" + attr +
                ", isRemind=" + isRemind +
                '}';
    }
}
