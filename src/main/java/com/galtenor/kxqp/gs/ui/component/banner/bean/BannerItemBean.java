/*
 * Holds one banner entry as parsed by fastjson, with a nested AppInfo for the app it promotes.
 * BannerModel drops entries without appInfo and rewrites type to "siyuYunying" when jump info is
 * kept. It also fills AppInfo.excAppInfo after parsing.
 */
package com.galtenor.kxqp.gs.ui.component.banner.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.galtenor.kxqp.bitmap.model.SiyuInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.io.Serializable;

public class BannerItemBean implements Serializable {
    @JSONField(name = "id")
    public String id;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "img")
    public String img;

    @JSONField(name = "type")
    public String type;

    @JSONField(name = "des")
    public String des;

    @JSONField(name = "thirdAppInfo")
    public String thirdAppInfo;

    /**
     * Filled from the JSON key "jumpInfo"; BannerModel sets it to null when its three fields are
     * all empty.
     */
    @JSONField(name = "jumpInfo")
    public SiyuInfo siyuInfo;

    @JSONField(name = "appinfo")
    public AppInfo appInfo;

    @JSONField(name = "url")
    public String url;

    public int compilationId;
    public int bannerTypeId;
    public int position;
    public String fromPage;
    public String fromPageArea;
    public int fromPageAreaPosition;

    /**
     * Prints only the name.
     */
    @Override
    public String toString() {
        return "{" +
                "name : '" + name + '}';
    }

    public static class AppInfo implements Serializable {
        @JSONField(name = "packageName")
        public String apkpkg;
        @JSONField(name = "name")
        public String apkname;
        @JSONField(name = "size")
        public long apksize;
        @JSONField(name = "apkfrom")
        public int apkfrom;
        @JSONField(name = "appid")
        public int appId;
        @JSONField(name = "version_updatetime")
        public String version_updatetime;
        @JSONField(name = "apk_update_version")
        public int apk_update_version;
        @JSONField(name = "gpClassifyName")
        public String apktag;
        @JSONField(name = "icon")
        public String icon;
        @JSONField(name = "isSubscribeGame")
        public int isSubscribe;
        @JSONField(name = "hasSubscribe")
        public int hasSubscribe;
        @JSONField(name = "buttonStatus")
        public int buttonStatus;
        @JSONField(name = "buttonText")
        public String buttonText;

        /**
         * Zero-based; buildAppInfo shows it as position + 1 in the placement label.
         */
        public int position;

        /**
         * Set by BannerModel, from AppRepository or from buildAppInfo, for entries that have a
         * package name.
         */
        public GaltenorAppInfo excAppInfo;
    }
}
