package com.galtenor.kxqp.gs.appstore.recommend.model;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * One app of a store list (a recommend or category row, or the full list of a category), made
 * from the server's app merged with the local app of the same package.
 */
public class AppItem {
    /**
     * 1 hides the row's menu button (the app can't be acted on from the list).
     */
    public int showType;
    private GaltenorAppInfo appInfo;

    public AppItem(GaltenorAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public GaltenorAppInfo getAppInfo() {
        return appInfo;
    }

    public String getPackageName() {
        return appInfo.getAppPackageName();
    }

    public String getTitle() {
        return appInfo.appName;
    }

    public String getIconUrl() {
        return appInfo.getIconDownloadPath();
    }

    /**
     * The server's star rating (0 when it was missing or not a number).
     */
    public double getScore() {
        return appInfo.getStar();
    }

    @Override
    public String toString() {
        return "AppItem{pkg='" + getPackageName() + "', title='" + getTitle() + "', showType=" + showType + '}';
    }
}
