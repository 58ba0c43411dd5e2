/*
 * Holds a payment charge read by Gson, whose SerializedName annotations map lower-case JSON keys
 * such as "appid" and "prepayid" onto camel-case properties.
 */
package com.mibelor.payment.sdk.wechat

import com.google.gson.annotations.SerializedName

import payment.Charge

/**
 * Only outTradeNo and actualPrice are non-null; they are mutable because they override the Charge
 * properties.
 */
data class WechatCharge(
    @SerializedName("appid")
    val appId: String?,
    @SerializedName("partnerid")
    val partnerId: String?,
    @SerializedName("prepayid")
    val prepayId: String?,
    @SerializedName("package")
    val packageValue: String?,
    @SerializedName("noncestr")
    val nonceStr: String?,
    @SerializedName("timestamp")
    val timeStamp: String?,
    @SerializedName("sign")
    val sign: String?,
    @SerializedName("extdata")
    val extData: String?,
    @SerializedName("outTradeNo")
    override var outTradeNo: String,
    @SerializedName("actualPrice")
    override var actualPrice: Float
): Charge
