/*
 * Holds one duration-grant entry parsed by Gson: its creation text, an amount, a unit name and a
 * type label, each exposed through a camel-case getter for the list adapter.
 */
package com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo

import com.google.gson.annotations.SerializedName

/**
 * 类型单
 */
data class AccDurationDetailBean(
    @SerializedName("created_at") val created_at: String,
    @SerializedName("get_time_num") val get_time_num: Int,
    @SerializedName("get_time_unit") val get_time_unit: String,
    @SerializedName("get_type_str") val get_type_str: String
) {
    val createdAt: String
        get() = this.created_at

    val timeNum: Int
        get() = this.get_time_num

    /**
     * The adapter matches this against "hour", "day", "month" and "year"; any other value is shown
     * as hours.
     */
    val timeUnit: String
        get() = this.get_time_unit

    val typeStr: String
        get() = this.get_type_str
}
