/*
 * Holds a Gson-parsed result mapping JSON keys isHas and popMsg.
 */
package com.galtenor.kxqp.gs.bean

import com.google.gson.annotations.SerializedName

data class FriendsPayResult(
    @SerializedName("isHas")
    var isHas: Int,
    @SerializedName("popMsg")
    var popMsg: String
)
