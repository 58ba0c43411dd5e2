/*
 * One prize entry; Gson maps the JSON key get to signed and is_vip to isVip.
 */
package com.galtenor.kxqp.community.model.entity

import com.google.gson.annotations.SerializedName

data class PlanetSignInPrize(
    val title: String,
    val img: String,
    @SerializedName("get")
    val signed: Boolean,
    @SerializedName("is_vip")
    val isVip: Boolean
) {
}
