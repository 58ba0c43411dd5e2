/*
 * Carries the details of an app to be uninstalled: its package, path, name, icon and a type code.
 */
package com.galtenor.kxqp.bean;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * 卸载app信息
 */

public class DeleteAppInfo {
    //包名
    public String packageName;
    public String path;
    //应用名
    public String app_Name;
    //应用Icon路径
    public String iconPath;
    public int type;
    public boolean isRecommendApp = false;

    public DeleteAppInfo() {
    }

    /**
     * Copies the package, name, icon and path from the given info, which must not be null;
     * isRecommendApp stays false.
     */
    public DeleteAppInfo(GaltenorAppInfo info, int type) {
        packageName = info.appPackageName;
        app_Name = info.appName;
        iconPath = info.getIconPath();
        path = info.path;
        this.type = type;
    }

    public DeleteAppInfo(String pkgName) {
        this.packageName = pkgName;
    }
}
