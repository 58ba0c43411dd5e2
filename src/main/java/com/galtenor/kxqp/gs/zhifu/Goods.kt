/*
 * Gson model of one goods item, identified by id and type. Two instances are equal when both
 * fields match. hashCode combines them as 31 * id + type, so id 5 with type 2 hashes to 157.
 */
package com.galtenor.kxqp.gs.zhifu

import com.google.gson.annotations.SerializedName

/**
 * 当前支付的商品
 */
class Goods(
    @SerializedName(value = "goodsId") private val goodsId: Int,
    @SerializedName(value = "goodsType") private val goodsType: Int
) {

    fun getType(): Int {
        return goodsType
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Goods) return false

        if (goodsId != other.goodsId) return false
        if (goodsType != other.goodsType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = goodsId
        result = 31 * result + goodsType
        return result
    }

    override fun toString(): String {
        return "Goods(id=$goodsId, type=$goodsType)"
    }
}
