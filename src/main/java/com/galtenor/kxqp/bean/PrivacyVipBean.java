/*
 * Holds VIP entry data from JSON: a mini-program id, a deep link, a QR code address, a title and a
 * description, plus a type that the TYPE_ constants name.
 */
package com.galtenor.kxqp.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class PrivacyVipBean {
    //游戏商城免费VIP入口
    public static final int TYPE_GAME_MALL_FREE_VIP = 1;
    //购买后的权益领取
    public static final int TYPE_AFTER_PURCHASED = 2;
    //弃用，原为排行详情
    @Deprecated
    public static final int TYPE_RANKING_DETAIL = 3;
    //个人中心的vip入口
    public static final int TYPE_MINE_PAGE_ENTRANCE = 4;

    @SerializedName("appid")
    public String miniProgramId;
    @SerializedName("deeplink")
    public String deepLink;
    //VIP简介 - 小程序二维码地址
    @SerializedName("qrcode")
    public String url;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String description;
    /**
     * type has no SerializedName, so Gson matches it by its field name.
     */
    public int type;

    /**
     * Judges emptiness by miniProgramId alone: a null or zero-length id counts as empty even when
     * deepLink or url is set.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(miniProgramId);
    }

    @Override
    public String toString() {
        return "PrivacyVipBean{" +
                "miniProgramId='" + miniProgramId + '\'' +
                ", deepLink='" + deepLink + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", type=" + type +
                '}';
    }
}
