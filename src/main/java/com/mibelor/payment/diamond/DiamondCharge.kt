/*
 * Charge whose amount is the Gson-mapped diamond count converted to Float.
 */
package com.mibelor.payment.diamond

import com.google.gson.annotations.SerializedName
import payment.Charge

data class DiamondCharge(
    @SerializedName("diamond")
    private val diamond: Int
) : Charge {

    override fun amount(): Float = diamond.toFloat()

    /**
     * super.hashCode() is Any's identity hash, not the data-class hash, so equal instances usually
     * get different trade numbers.
     */
    override fun tradeNo(): String = "diamond-${super.hashCode()}"

}
