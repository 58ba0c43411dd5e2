/*
 * Holds the parsed acceleration detail: an optional list of duration entries and an end time the
 * list screen multiplies by 1000 before formatting.
 */
package com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo

import com.google.gson.annotations.SerializedName

/**
 * 总单
 */
data class AccDetailListBean(
    @SerializedName("speed_time_task") val speed_time_task: List<AccDurationDetailBean>? = null,
    @SerializedName("speed_end_time") val speed_end_time: Long = 0L
) {
    /**
     * Defaults to 0 when absent; the screen shows the validity label only for values above 0.
     */
    val speedEndTime: Long
        get() = this.speed_end_time
    val speedTimeTask: List<AccDurationDetailBean>?
        get() = this.speed_time_task
}
