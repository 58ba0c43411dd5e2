/*
 * Holds one tip entry filled by Gson. Its fields default to empty strings and zeros rather than
 * null, and equality is by value over all six fields.
 */
package com.galtenor.kxqp.gs.exchange

import com.google.gson.annotations.SerializedName

class ExchangeTip {
    @SerializedName("id") val id: Int = 0
    @SerializedName("pkgname") val pkgname: String = ""
    @SerializedName("name") val name: String = ""
    @SerializedName("icon") val icon: String = ""
    @SerializedName("startupNum") val startupNum: Int = 0
    /**
     * Although private, this field is still part of equals, hashCode and toString, so tips that
     * differ only in creation time are unequal.
     */
    @SerializedName("createdTime") private val createdTime: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExchangeTip) return false

        if (id != other.id) return false
        if (pkgname != other.pkgname) return false
        if (name != other.name) return false
        if (icon != other.icon) return false
        if (startupNum != other.startupNum) return false
        if (createdTime != other.createdTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + pkgname.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + icon.hashCode()
        // startupNum is added as it is. Int overflow in the fold wraps around without error.
        result = 31 * result + startupNum
        result = 31 * result + createdTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "ExchangeTip(id=$id, pkgname=$pkgname, name=$name, icon=$icon, startupNum=$startupNum, createdTime=$createdTime)"
    }
}
