/*
 * Gson target for a ranking: its start date, possibly null UserRankItem entries read from the key
 * ranking, and a refresh flag that defaults to false.
 */
package com.galtenor.kxqp.community.model.entity

import com.google.gson.annotations.SerializedName

data class UserRankBean(
    @SerializedName("ranking_start_date")
    var ranking_start_date: String,
    @SerializedName("ranking")
    var list: MutableList<UserRankItem?>,
    var refresh : Boolean = false
)
