/*
 * Holds the payment string, order number and price that Gson reads, and exposes them as the Charge
 * id and amount.
 */
package com.mibelor.payment.sdk

import com.mibelor.payment.Charge
import com.google.gson.annotations.SerializedName

data class SdkCharge(
    @SerializedName("appPayRequest")
    val appPayRequest: String = "",
    @SerializedName("outTradeNo")
    val outTradeNo: String = "",
    @SerializedName("actualPrice")
    val actualPrice: Float = 0f
) : Charge {
    override val chargeId: String
        get() = this.outTradeNo

    override val amount: Float
        get() = this.actualPrice

}
