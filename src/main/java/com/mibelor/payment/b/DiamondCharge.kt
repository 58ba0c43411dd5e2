/*
 * Diamond charge whose amount is the diamond total and whose id appends the object's identity
 * hash.
 */
package com.mibelor.payment.b

import com.mibelor.payment.Charge
import com.google.gson.annotations.SerializedName

data class DiamondCharge(
    @SerializedName("diamond")
    private val diamond: Int
) : Charge {
    override val chargeId: String
        get() = "diamond-${super.hashCode()}"

    override val amount: Float
        get() = diamond.toFloat()
}
