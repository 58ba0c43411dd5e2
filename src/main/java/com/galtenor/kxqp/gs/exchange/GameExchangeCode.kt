/*
 * Wraps the JSON "list" array of ExchangeCode entries. Equality compares the lists element by
 * element in order, and a null list equals only another null list and hashes to 0.
 */
package com.galtenor.kxqp.gs.exchange

import com.google.gson.annotations.SerializedName

class GameExchangeCode {
    @SerializedName("list") val list: List<ExchangeCode>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameExchangeCode) return false

        if (list != other.list) return false

        return true
    }

    override fun hashCode(): Int {
        return list?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "GameExchangeCode(list=$list)"
    }
}
