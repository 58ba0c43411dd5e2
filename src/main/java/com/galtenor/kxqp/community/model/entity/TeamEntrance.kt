/*
 * Gson maps the JSON key gameid to planetId, which defaults to 0, and img to imgUrl.
 */
package com.galtenor.kxqp.community.model.entity

import com.google.gson.annotations.SerializedName

data class TeamEntrance(
    @SerializedName("gameid")
    val planetId: Int = 0,
    @SerializedName("img")
    val imgUrl: String?,
    val status: Int?
) {
}
