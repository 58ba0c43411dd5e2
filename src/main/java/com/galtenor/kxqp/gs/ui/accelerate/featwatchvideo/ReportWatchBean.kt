package com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a reported rewarded video (ServerApi.reportWatch): reward_status 1 means
 * the acceleration time was granted; watch_count is the number of rewarded videos the user has
 * watched today, this one included.
 */
data class ReportWatchBean(
    @SerializedName("watch_count") val watch_count: Int = 0,
    @SerializedName("reward_status") val reward_status: Int = 0
) {
    fun watchCount(): Int = watch_count

    fun rewardStatus(): Int = reward_status
}
