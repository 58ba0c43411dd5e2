/*
 * Request body for binding a mobile number to a WeChat account. Gson uses the SerializedName keys.
 */
package com.galtenor.user.account.presenters.bind;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import com.zero.support.core.AppContext;

import com.android.app.util.device.DeviceInfoUtil;

import com.galtenor.user.account.binding.AppNameUtil;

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

    /**
     * These device fields are filled when the object is created, so each instance records device
     * and network state at that moment. A default Gson instance leaves the Nullable fields out of
     * the output when they are null.
     */
    @SerializedName("sdkVer")
    public String sdkVer = DeviceInfoUtil.getSdkVersion();
    @SerializedName("andVer")
    public String andVer = DeviceInfoUtil.getAndroidVersion();
    @SerializedName("screen")
    public String screen = DeviceInfoUtil.getScreenInfo(AppContext.get());
    @SerializedName("netType")
    public String netType = DeviceInfoUtil.getNetType(AppContext.get());
    @SerializedName("memInfo")
    public String memInfo = AppNameUtil.getMemInfo();

}
