package com.galtenor.user.account.presenters.bind;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import com.zero.support.core.AppContext;

import device.VersionUtils;

import sysinfo.MemoryUtil;

public class WXParam {

    @SerializedName("mobile")
    public String mobile;
    @SerializedName("open_id")
    public String openId;
    @SerializedName("verifyCode")
    public String verifyCode;
    @SerializedName("wx_nickname")
    @Nullable
    public String nickName;
    @SerializedName("rid")
    @Nullable
    public String rid;
    @SerializedName("inviteCode")
    @Nullable
    public String inviteCode;

    @SerializedName("sdkVer")
    public String sdkVer = VersionUtils.getSdkVersion();
    @SerializedName("andVer")
    public String andVer = VersionUtils.getAndroidVersion();
    /**
     * AppContext.get() must already be usable when this object is constructed.
     */
    @SerializedName("screen")
    public String screen = VersionUtils.getScreenInfo(AppContext.get());
    @SerializedName("netType")
    public String netType = VersionUtils.getNetType(AppContext.get());
    @SerializedName("memInfo")
    public String memInfo = MemoryUtil.getMemInfo();

}
