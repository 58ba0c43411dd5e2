/*
 * Gson maps the JSON fields toUrl, outTradeNo and actualPrice onto url, chargeId and amount, which
 * are what the Charge interface exposes.
 */
package com.mibelor.payment.h5

import com.mibelor.payment.Charge
import com.google.gson.annotations.SerializedName

/**
 * H5 支付结果，提供支付链接。
 */
data class H5Charge(
    @SerializedName("toUrl")
    val url: String,
    @SerializedName("outTradeNo")
    private val outTradeNo: String,
    @SerializedName("actualPrice")
    private val actualPrice: Float
) : Charge {

    override val amount: Float
        get() = actualPrice

    override val chargeId: String
        get() = outTradeNo
}
