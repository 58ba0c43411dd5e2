package com.mibelor.payment.b

import com.google.gson.annotations.SerializedName

/**
 * Gson-parsed diamond result. code picks the callback branch, and diffDiamond is the message for
 * code 10.
 */
data class DiamondResult(
    @SerializedName("resultCode")
    val code: Int,
    @SerializedName("goodsUsedDiamond")
    private var goodsUsedDiamond: Float?,
    @SerializedName("diffDiamond")
    var diffDiamond: Float?
)
