/*
 * Mutable holder that pairs an app entry with two integer positions. Values stay null and 0 until
 * set.
 */
package com.galtenor.kxqp.gs.appstore.recommend.result;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * 应用信息及其两级位置
 */

public class AppInfoResult {

    /**
     * Both positions are stored as given, with no range check.
     */
    private int position1;
    private int position2;

    private GaltenorAppInfo appInfo;

    public GaltenorAppInfo getAppInfo() {
        return appInfo;
    }

    public int getPosition1() {
        return position1;
    }

    public int getPosition2() {
        return position2;
    }

    public void setAppInfo(GaltenorAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setPosition1(int position1) {
        this.position1 = position1;
    }

    public void setPosition2(int position2) {
        this.position2 = position2;
    }

    @Override
    public String toString() {
        // The output uses the literal labels below, which differ from the class and field names.
        return "GaltenorAppInfoResult{" +
                "mGaltenorAppInfo=" + appInfo +
                ", position1=" + position1 +
                ", position2=" + position2 +
                '}';
    }
}
