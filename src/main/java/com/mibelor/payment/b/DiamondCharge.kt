package com.mibelor.payment.b

import com.mibelor.payment.Charge
import com.google.gson.annotations.SerializedName

data class DiamondCharge(
    @SerializedName("diamond")
    private val diamond: Int
) : Charge {
    override fun getChargeId(): String {
        // Any's identity hash gives equal diamond amounts distinct ids.
        return "diamond-${super.hashCode()}"
    }

    override fun getAmount(): Float {
        return diamond.toFloat()
    }
}
