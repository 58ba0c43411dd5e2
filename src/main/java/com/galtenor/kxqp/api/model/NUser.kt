package com.galtenor.kxqp.api.model

import com.google.gson.annotations.SerializedName

/**
nuser_id	String	NEW USER ID
user_is_new_ad	String	用户是否是新用户
first_event_time_ad	String	首次事件时间
regVer_ad	String	注册版本号
app_reg_channel_ad	String	注册渠道
app_reg_sub_channel_ad	String	注册子渠道
app_ad_sub_channel_ad	String	广告子渠道
 */
data class NUser(
    @SerializedName("nuser_id")
    val id: String?,
    @SerializedName("user_is_new_ad")
    val flag:String?,
    @SerializedName("first_event_time_ad")
    val firstTime:String?,
    @SerializedName("regVer_ad")
    val version: String?,
    @SerializedName("app_reg_channel_ad")
    val channel: String?,
    @SerializedName("app_reg_sub_channel_ad")
    val subChannel:String?,
    @SerializedName("app_ad_sub_channel_ad")
    val adSubChannel: String?
)
