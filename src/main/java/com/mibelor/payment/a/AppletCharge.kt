/*
 * Holds the parameters for launching a WeChat mini program payment, filled by Gson from the
 * annotated keys. chargeId and amount expose the private out-trade number and price through
 * Charge.
 */
package com.mibelor.payment.a

import com.mibelor.payment.Charge
import com.google.gson.annotations.SerializedName

/**
 * Desc: 小程序支付参数
 */
data class AppletCharge(
        @SerializedName("toWxAppId")
        var appId: String,
        @SerializedName("toWxGhId")
        var id: String,
        @SerializedName("toWxPath")
        var deeplink: String,
        @SerializedName("outTradeNo")
        private var outTradeNo: String,
        @SerializedName("actualPrice")
        private var actualPrice: Float
) : Charge {
    override val chargeId: String
        get() = outTradeNo

    override val amount: Float
        get() = actualPrice
}
