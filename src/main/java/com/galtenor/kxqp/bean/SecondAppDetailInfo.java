/*
 * Holds second-level app detail as Gson reads it, and two static exchangeSecondAppDetail overloads
 * copy such detail into a GaltenorAppInfo. One copies from this JSON form, turning codes and
 * strings into the target's types; the other copies the same kind of fields from one
 * GaltenorAppInfo to another, sharing its area array and link list rather than copying them. Both
 * return at once when either argument is null, and fields with no SerializedName are matched by
 * their own names.
 */
package com.galtenor.kxqp.bean;

import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Detail data from JSON that the static helpers copy into an GaltenorAppInfo.
 */
public class SecondAppDetailInfo {
    public static final int DLANTIADDICTION_CLOSE = 1;
    /**
     * noDLAntiAddiction takes one of these two; 0 is OPEN and is also the default.
     */
    public static final int DLANTIADDICTION_OPEN = 0;
    public int cpu;
    public String minsdkName;
    public int minsdk;
    public int gms;
    public int online;
    public int lowgms;
    public String price;
    @SerializedName("third_domin")
    public List<ThirdLink> thirdLink;
    public List<String> area;
    public int market_install_local;
    @SerializedName("gpClassifyName")
    public String gameTag;
    @SerializedName("ver")
    public int versionCode;

    @SerializedName("version")
    public String versionName;
    public int isOpLy;

    /**
     * These start values stay in place when the JSON leaves out the keys.
     */
    public int noSiyuDialog = 1;
    public int noDLAntiAddiction = DLANTIADDICTION_OPEN;
    //介绍页
    public String webUrl;

    /**
     * 将二级详情数据写入目标应用信息
     */
    public static void exchangeSecondAppDetail(GaltenorAppInfo target, SecondAppDetailInfo detail) {
        if (target == null || detail == null) return;

        target.cpu = detail.cpu;
        target.minSdkName = detail.minsdkName;
        target.minSdk = detail.minsdk;
        // gms 0 or below leaves target.gms unchanged; 1 sets it true, and any other positive
        // value, such as 2, sets it false.
        if (detail.gms > 0) target.gms = detail.gms == 1;
        target.setOnline(detail.online);
        target.setLowGms(detail.lowgms);

        List<String> area = detail.area;
        // Areas are copied only from a non-empty list; a null or empty list leaves whatever array
        // target already had.
        if (area != null) {
            int size = area.size();
            if (size > 0) {
                target.areas = new String[size];
                for (int j = 0; j < size; j++) {
                    target.areas[j] = detail.area.get(j);
                }
            }
        }
        // A null or non-numeric price such as "free" throws, the stack trace prints, and price
        // stays 0, so the app counts as free; "0.00" also gives free, while "1.99" gives not free.
        float price = 0f;
        try {
            price = Float.valueOf(detail.price);
        } catch (Exception e) {
            e.printStackTrace();
        }
        target.free = (price == 0f);
        target.setVersionName(detail.versionName);
        // target now shares this list with detail, so stamping pkgName and sourceFromMarket below
        // also changes the ThirdLink objects that detail holds.
        target.thirdLink = detail.thirdLink;
        if (target.thirdLink != null) {
            for (ThirdLink link : target.thirdLink) {
                link.pkgName = target.appPackageName;
                // market_strategy 1 gives sourceFromMarket 1, and every other strategy gives 0.
                link.sourceFromMarket = (target.market_strategy == 1) ? 1 : 0;
            }
        }
        target.market_install_local = detail.market_install_local;
        target.setVersionCode(detail.versionCode);
        target.isLy = detail.isOpLy;
        target.game_tag = detail.gameTag;
    }

    /**
     * 从另一个应用信息复制二级详情相关字段
     */
    public static void exchangeSecondAppDetail(GaltenorAppInfo detailGaltenorAppInfo, GaltenorAppInfo from) {
        if (detailGaltenorAppInfo == null || from == null) return;
        // Unlike the other overload, this copies gms as it is, always replaces areas even with
        // null and copies downloadStatus, but leaves free, versionName, isLy and game_tag
        // untouched.
        detailGaltenorAppInfo.cpu = from.cpu;
        detailGaltenorAppInfo.minSdkName = from.minSdkName;
        detailGaltenorAppInfo.minSdk = from.minSdk;
        detailGaltenorAppInfo.gms = from.gms;
        detailGaltenorAppInfo.setOnline(from.getOnline());
        detailGaltenorAppInfo.setLowGms(from.getLowGms());
        detailGaltenorAppInfo.areas = from.areas;
        // The links are shared as they are, and their pkgName and sourceFromMarket are not stamped
        // again here.
        detailGaltenorAppInfo.thirdLink = from.thirdLink;

        detailGaltenorAppInfo.market_install_local = from.market_install_local;
        detailGaltenorAppInfo.downloadStatus = from.downloadStatus;
        detailGaltenorAppInfo.setVersionCode(from.getVersionCode());
    }

    @Override
    public String toString() {
        return "SecondAppDetailInfo{" +
                "cpu=" + cpu +
                ", minsdkName='" + minsdkName + '\'' +
                ", minsdk=" + minsdk +
                ", gms=" + gms +
                ", online=" + online +
                ", lowgms=" + lowgms +
                ", price='" + price + '\'' +
                ", thirdLink=" + thirdLink +
                ", area=" + area +
                ", market_install_local=" + market_install_local +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", isOpLy=" + isOpLy +
                ", noSiyuDialog=" + noSiyuDialog +
                ", noDLAntiAddiction=" + noDLAntiAddiction +
                ", gameTag=" + gameTag +
                ", webUrl='" + webUrl + '\'' +
                '}';
    }
}
