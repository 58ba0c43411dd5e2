/*
 * Holds one settlement record: orderId, userNum and awardAmount are filled by Gson from their JSON
 * keys. success and goodsName are transient, so Gson skips them and callers set them afterwards.
 * Equality, hashing and toString still cover all five fields, transient ones included.
 */
package com.galtenor.kxqp.im.entity

import com.google.gson.annotations.SerializedName

class FighterResult {

    @SerializedName("orderId")
    var orderId = 0

    @SerializedName("userNum")
    var userNum = 0

    @SerializedName("awardAmount")
    var awardAmount = 0f

    @Transient
    var success = false

    @Transient
    var goodsName: String? = null

    /**
     * Whether the team finished the game; set from the settlement's success.
     */
    fun isFinished(): Boolean = success

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is FighterResult) return false

        if (orderId != other.orderId) return false
        if (userNum != other.userNum) return false
        if (awardAmount.compareTo(other.awardAmount) != 0) return false
        if (success != other.success) return false
        if (goodsName != other.goodsName) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields in the same order as equals, using the usual 31 multiplier; for
        // example, orderId 1 and userNum 2 give 31*1+2 = 33 before awardAmount is added.
        var result = orderId
        result = 31 * result + userNum
        result = 31 * result + awardAmount.hashCode()
        result = 31 * result + if (success) 1 else 0
        result = 31 * result + (goodsName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The printed label is FinalFighterResult, with keys id, numbers and money instead of the
        // property names, so searches in logs must use these words.
        return "FinalFighterResult(id=$orderId, numbers=$userNum, money=$awardAmount, success=$success, goodsName=$goodsName)"
    }


}
