/*
 * Holds one exchange code entry, filled by Gson from the JSON keys named in SerializedName, plus a
 * mutable localPath. Equality, hashing and the text form cover only the five keyed fields.
 */
package com.galtenor.kxqp.gs.exchange

import com.google.gson.annotations.SerializedName

class ExchangeCode {

    @SerializedName("getType") val getType: Int = 0
    @SerializedName("cdk") val cdk: String? = null
    @SerializedName("rewardContent") val rewardContent: String? = null
    @SerializedName("startTime") val startTime: String? = null
    @SerializedName("endTime") val endTime: String? = null

    /**
     * Left out of equals, hashCode and toString, so two entries that differ only in localPath are
     * equal and hash alike.
     */
    var localPath: String? = null
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExchangeCode) return false

        if (getType != other.getType) return false
        if (cdk != other.cdk) return false
        if (rewardContent != other.rewardContent) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same fields that equals compares, multiplying by 31 at each step. A null
        // string contributes 0.
        var result = getType
        result = 31 * result + (cdk?.hashCode() ?: 0)
        result = 31 * result + (rewardContent?.hashCode() ?: 0)
        result = 31 * result + (startTime?.hashCode() ?: 0)
        result = 31 * result + (endTime?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ExchangeCode(getType=$getType, cdk=$cdk, rewardContent=$rewardContent, startTime=$startTime, endTime=$endTime)"
    }
}
