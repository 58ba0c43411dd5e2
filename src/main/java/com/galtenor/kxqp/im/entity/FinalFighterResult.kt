/*
 * Holds one record parsed from JSON by Gson, which maps orderId, userNum and awardAmount onto id,
 * numbers and money, while success and goodsName are marked transient so Gson neither reads nor
 * writes them.
 */
package com.galtenor.kxqp.im.entity

import com.google.gson.annotations.SerializedName

class FinalFighterResult {
    @SerializedName("orderId")
    var id : Int = 0
    @SerializedName("userNum")
    var numbers : Int = 0
    @SerializedName("awardAmount")
    var money : Float = 0f
    /**
     * Gson never fills this from JSON, so it stays false after parsing until code sets it.
     */
    @Transient
    var success : Boolean = false
    @Transient
    var goodsName : String? = null

    /**
     * Compares all five fields, the two transient ones included, so two records parsed from the
     * same JSON differ once success or goodsName are set differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FinalFighterResult) return false

        if (id != other.id) return false
        if (numbers != other.numbers) return false
        if (money != other.money) return false
        if (success != other.success) return false
        if (goodsName != other.goodsName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + numbers
        result = 31 * result + money.hashCode()
        result = 31 * result + (if (success) 1 else 0)
        result = 31 * result + (goodsName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FinalFighterResult(id=$id, numbers=$numbers, money=$money, success=$success, goodsName=$goodsName)"
    }


}
