/*
 * Holds one app's detail record as Gson parses it, using SerializedName keys where the field name
 * and the JSON key differ, and copies it onto a GaltenorAppInfo. exchangeSecondAppDetail maps the
 * fields one by one and converts some on the way: gms to a boolean, the area list to an array, the
 * price text to a free flag and the id text to an int appId. It also appends the package name to
 * links on the app's own domain. Some targets are only overwritten when the detail carries a
 * usable value, so otherwise the GaltenorAppInfo keeps its earlier state.
 */
package com.galtenor.kxqp.bean;

import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 单个应用详情
 */
public class SingleAppDetailInfo {

    /**
     * 对应 pkg
     */
    @SerializedName("pkg")
    public String pkg;


    /**
     * 对应 abi 0-armeabi 1-arm64 armeabi v7a
     */
    public int cpu;

    /**
     * 对应 minsdk_show
     */
    public String minsdkName;

    /**
     * 对应 minSDK 2.3或以上
     */
    public int minsdk;

    /**
     * 对应 google 0-不安装谷歌服务 1-安装谷歌服务
     */
    public int gms;

    /**
     * 对应 online 不存在 将应用下架（包含低端机允许） 0-下架 1-正常 2-不对用户展示高权限，但支持后台高权限安装 此时low_gms一定为0
     */
    public int online;


    /**
     * 双开屏蔽：0可选（原状态） 1 低端不允许 2 高端不允许
     */
    public int lowgms;

    /**
     * 三方链接
     */
    @SerializedName("third_domin")
    public List<ThirdLink> thirdLink;

    /**
     * 地区
     */
    public List<String> area;

    /**
     * Copied unchanged to GaltenorAppInfo.market_install_local; when ShortCutCheckInstallResult
     * reads a stored record, it treats 1 there as a local install without a shortcut.
     */
    public int market_install_local;

    /**
     * 是否收费
     */
    public String price;

    /**
     * 是否显示下载按钮
     */
    @SerializedName("isshowload")
    public int downloadButtonVisible = 1;

    /**
     * 对应 0-未装上，1-已装上 7-需要安装低权限的apk or vip native
     */
    @SerializedName("apkfrom")
    public int apkFrom;

    /**
     * 是否已经安装vip
     */
    public int isBuy;

    /**
     * 公测订阅状态 0-未订阅，1-已订阅，2-未开放
     */
    @SerializedName("hasappointment")
    public int subscribeState;


    /**
     * 是否订阅吧
     */
    @SerializedName("isSubscribe")
    public int subscribe;


    /**
     * 第三方屏蔽开关，0 - 无第三方，1 - 有第三方
     */
    @SerializedName("has_third_domin")
    public int hasThirdDomin;

    /**
     * Kept as text and parsed to an int appId during the copy; text that does not parse leaves
     * appId as it was.
     */
    public String id;

    /**
     * 应用图标下载路径
     */
    public String icon;


    /**
     * Numeric version code from the key ver, separate from the version name under the key version.
     */
    @SerializedName("ver")
    public int versionCode;

    /**
     * 版本名称
     */
    @SerializedName("version")
    public String versionName;

    /**
     * apk大小
     */
    public long size;

    /**
     * 该游戏是否为易接游戏
     */
    public int isOpLy;

    /**
     * 更新时间
     */
    @SerializedName("version_updatetime")
    public String appUpdateTime;

    /**
     * 币大玩对应的游戏id
     */
    @SerializedName("datafinder_game_id")
    public String datafinder_game_id;

    /**
     * 下载反沉迷开关
     */
    public int noDLAntiAddiction = 0;

    /**
     * 	0弹窗、1 不开启这个弹窗
     */
    public int noSiyuDialog = 1;

    /**
     * 网页地址
     */
    public String webUrl;

    @Override
    public String toString() {
        return "SingleAppDetailInfo{" +
                "pkg='" + pkg + '\'' +
                ", cpu=" + cpu +
                ", minsdkName='" + minsdkName + '\'' +
                ", minsdk=" + minsdk +
                ", gms=" + gms +
                ", online=" + online +
                ", lowgms=" + lowgms +
                ", thirdLink=" + thirdLink +
                ", area=" + area +
                ", market_install_local=" + market_install_local +
                ", versionCode=" + versionCode +
                ", price='" + price + '\'' +
                ", downloadButtonVisible=" + downloadButtonVisible +
                ", apkFrom=" + apkFrom +
                ", isBuy=" + isBuy +
                ", subscribeState=" + subscribeState +
                ", subscribe=" + subscribe +
                ", hasThirdDomin=" + hasThirdDomin +
                ", id='" + id + '\'' +
                ", icon='" + icon + '\'' +
                ", versionName='" + versionName + '\'' +
                ", size=" + size +
                ", isOpLy=" + isOpLy +
                ", appUpdateTime='" + appUpdateTime + '\'' +
                ", datafinder_game_id='" + datafinder_game_id + '\'' +
                ", noDLAntiAddiction='" + noDLAntiAddiction + '\'' +
                '}';
    }

    /**
     * 把详情数据复制到应用信息中
     */
    public static void exchangeSecondAppDetail(GaltenorAppInfo info, SingleAppDetailInfo detailInfo) {
        // If either side is null, the copy does nothing.
        if (info == null || detailInfo == null) {
            return;
        }
        info.cpu = detailInfo.cpu;
        info.minSdkName = detailInfo.minsdkName;
        info.minSdk = detailInfo.minsdk;

        int gms = detailInfo.gms;
        // Only values of 1 or above overwrite info.gms: 1 gives true, 2 gives false, and 0 keeps
        // whatever info already held.
        if (gms > 0) {
            info.gms = gms == 1;
        }
        info.setOnline(detailInfo.online);
        info.setLowGms(detailInfo.lowgms);

        List<String> area = detailInfo.area;
        // A null or empty area list keeps the existing areas; otherwise a new array of the same
        // length replaces them, so ["x","y"] becomes a two-element array.
        if (area != null) {
            int len = area.size();
            if (len > 0) {
                info.areas = new String[len];
                for (int i = 0; i < len; i++) {
                    info.areas[i] = detailInfo.area.get(i);
                }
            }
        }

        info.market_install_local = detailInfo.market_install_local;
        info.setVersionCode(detailInfo.versionCode);
        // A price that does not parse as a float, including null or a non-numeric label, falls
        // back to 0 and so marks the app free; "0.00" is free too, while "6.5" is not.
        float price = 0;
        try {
            price = Float.valueOf(detailInfo.price);
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.free = price == 0;

        info.downloadButtonVisible = detailInfo.downloadButtonVisible;
        info.apkFrom = detailInfo.apkFrom;
        info.isBuy = detailInfo.isBuy;
        info.subscribeState = detailInfo.subscribeState;
        info.subscribe = detailInfo.subscribe;

        info.hasThirdDomin = detailInfo.hasThirdDomin;
        // The list is assigned by reference, so the url changes below also show in
        // detailInfo.thirdLink.
        info.thirdLink = detailInfo.thirdLink;
        info.setIconDownloadPath(detailInfo.icon);
        info.setVersionName(detailInfo.versionName);
        info.isLy = detailInfo.isOpLy;
        info.datafinder_game_id = detailInfo.datafinder_game_id;
        info.appUpdateTime = detailInfo.appUpdateTime;
        info.noDLAntiAddiction = detailInfo.noDLAntiAddiction;

        if (info.thirdLink != null && info.thirdLink.size() > 0) {
            //现在自己域名需要在域名后拼接包名
            for (ThirdLink thirdLink : info.thirdLink) {
                // Only links flagged isOurSelf==1 that have a non-empty url and a known package
                // get the package name appended: url "u/" with package "p.q" becomes "u/p.q".
                // sourceFromMarket becomes 1 only when market_strategy is 1.
                if (thirdLink.isOurSelf == 1) {
                    if (!StringUtils.isEmpty(info.appPackageName) && !StringUtils.isEmpty(thirdLink.url)) {
                        thirdLink.url = thirdLink.url + info.appPackageName;
                        thirdLink.pkgName = info.appPackageName;
                        thirdLink.sourceFromMarket = info.market_strategy == 1 ? 1 : 0;
                    }
                }
            }
        }

        int len;
        try {
            // parseInt throws on a null or non-numeric id; the catch then leaves appId untouched
            // and the copy goes on to the size.
            len = Integer.parseInt(detailInfo.id);
            info.appId = len;
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.setAppSize(detailInfo.size);
    }
}
