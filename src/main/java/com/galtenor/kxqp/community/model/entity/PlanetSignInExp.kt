/*
 * Gson fills prizes from the JSON key list; title, exp and prizes may be null.
 */
package com.galtenor.kxqp.community.model.entity

import com.google.gson.annotations.SerializedName

data class PlanetSignInExp(
    val title: String?,
    val exp: String?,
    val login: Boolean,
    @SerializedName("list")
    val prizes: List<PlanetSignInPrize>?,
    val currentDay: Int
) {
}
