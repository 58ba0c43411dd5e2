/*
 * One ranking entry filled by Gson: the user id, nickname, avatar, display-ready play time text
 * and active day count, each under the JSON name in its annotation.
 */
package com.galtenor.kxqp.community.model.entity

import com.google.gson.annotations.SerializedName

data class UserRankItem(
    @SerializedName("user_rid")
    var user_rid: Int,
    @SerializedName("user_nickname")
    var user_nickname: String,
    @SerializedName("user_avatar")
    var user_avatar: String,
    @SerializedName("play_game_time_show")
    var play_game_time_show: String,
    @SerializedName("active_days")
    var active_days: Long
)
