/*
 * Gson-mapped ad state: total shows, clicks and a daily show count tagged with its day.
 */
package com.galtenor.kxqp.gs.helper

import com.google.gson.annotations.SerializedName

data class LyShowState(
    @SerializedName("adId") val adId: String,
    @SerializedName("showCount") var showCount: Int,
    @SerializedName("clickCount") var clickCount: Int,
    @SerializedName("dayShowCount") var dayShowCount: Int,
    @SerializedName("day") var day: String,
)
