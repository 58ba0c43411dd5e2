/*
 * Gson target that holds a user's active days, game count and play time, all as strings.
 */
package com.galtenor.kxqp.community.model.entity

import com.google.gson.annotations.SerializedName

data class UserAchieve(
    @SerializedName("active_day")
    var active_day: String,
    @SerializedName("play_game_num")
    var play_game_num: String,
    @SerializedName("play_game_time")
    var play_game_time: String
)
