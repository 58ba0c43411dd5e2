/*
 * Holds a logged-in user's profile and membership fields for JSON mapping, plus key strings for
 * the premium and ad-free membership entries.
 */
package com.galtenor.kxqp.bean;

import com.google.gson.annotations.SerializedName;

public class LoginUserInfo {
    public int flag;
    public int vip;
    public int headstu;//头像审核状态
    public int nickstu;//名字审核状态
    public String headIconUrl;//头像url
    public String nickname;//昵称
    public long endTime;//到期时间
    public long veriStr;
    public long current;//服务器当前时间
    //高级会员状态
    public static final String KEY_SUPER_VIP_VIP = "svip";
    //高级会员到期时间戳
    public static final String KEY_SUPER_VIP_TIME = "svip_end_time";
    public static final String KEY_VIP_START_TIME = "startTime";
    //无广告会员状态
    public static final String KEY_AD_VIP = "no_ads_vip";
    //无广告会员开始时间
    public static final String KEY_AD_VIP_START_TIME = "no_ads_vip_start_time";
    //无广告会员到期时间
    public static final String KEY_AD_VIP_END_TIME = "no_ads_vip_end_time";
    //头像框
    @SerializedName("avatar_frame")
    public String headFrameIconUrl;
    //无广告会员状态
    @SerializedName("no_ads_vip")
    public int adVip;
    //无广告会员到期时间
    @SerializedName("no_ads_vip_end_time")
    public long adVipEndTime;
}
