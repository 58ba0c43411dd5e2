/*
 * Carries the WeChat pay parameters that Gson reads from JSON, plus the order number and price
 * behind the Charge interface.
 */
package com.mibelor.payment.wechat

import com.mibelor.payment.Charge
import com.google.gson.annotations.SerializedName

data class WechatCharge(
    @SerializedName("appid")
    val appId: String? = null,

    @SerializedName("partnerid")
    val partnerId: String? = null,

    @SerializedName("prepayid")
    val prepayId: String? = null,

    @SerializedName("package")
    val packageValue: String? = null,

    @SerializedName("noncestr")
    val nonceStr: String? = null,

    @SerializedName("timestamp")
    val timeStamp: String? = null,

    @SerializedName("sign")
    val sign: String? = null,

    @SerializedName("extdata")
    val extData: String? = null,

    @SerializedName("outTradeNo")
    var outTradeNo: String = "",

    @SerializedName("actualPrice")
    var actualPrice: Float = 0f
) : Charge {
    /**
     * Always returns outTradeNo, which defaults to empty.
     */
    override val chargeId: String
        get() = this.outTradeNo

    /**
     * amount reads the mutable actualPrice, so a later assignment changes what it returns.
     */
    override val amount: Float
        get() = this.actualPrice

}
