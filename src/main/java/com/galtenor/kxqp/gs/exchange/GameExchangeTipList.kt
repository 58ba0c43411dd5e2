/*
 * Wraps the "list" array of ExchangeTip entries read by Gson. Two wrappers are equal when their
 * lists hold equal tips in the same order, and a missing list hashes to 0.
 */
package com.galtenor.kxqp.gs.exchange

import com.google.gson.annotations.SerializedName

class GameExchangeTipList {
//    {
//        "list":[]
//    }
    @SerializedName("list") val list: List<ExchangeTip>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameExchangeTipList) return false

        if (list != other.list) return false

        return true
    }

    override fun hashCode(): Int {
        return list?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "GameExchangeTipList(list=$list)"
    }
}
