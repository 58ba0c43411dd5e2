package com.galtenor.kxqp.gs.bean;

/**
 * The version of an app installed in the space, as kept in the app-version table.
 */
public class AppVersionBean {

    public String pkgName;
    public String appName;
    public String versionName;
    public int versionCode;

    @Override
    public String toString() {
        return "AppVersionBean{pkgName='" + pkgName + "', appName='" + appName + "', versionName='" + versionName
                + "', versionCode=" + versionCode + "}";
    }
}
