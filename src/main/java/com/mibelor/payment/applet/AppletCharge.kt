/*
 * Gson-mapped charge whose JSON keys differ from its property names. It implements Charge by
 * returning actualPrice as the amount and outTradeNo as the trade number.
 */
package com.mibelor.payment.applet

import com.google.gson.annotations.SerializedName
import payment.Charge

data class AppletCharge(
    @SerializedName("toWxAppId")
    val appId: String,
    @SerializedName("toWxGhId")
    val id: String,
    @SerializedName("toWxPath")
    val deeplink: String,
    @SerializedName("outTradeNo")
    private val outTradeNo: String,
    @SerializedName("actualPrice")
    private val actualPrice: Float
): Charge {
    override fun amount(): Float = actualPrice

    override fun tradeNo(): String = outTradeNo

}
