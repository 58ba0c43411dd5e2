/*
 * Describes one ad strategy entry parsed by Gson: an optional strategy string tested against fixed
 * keywords, an optional package name and a visible-day count, all read through camel-case getters.
 */
package com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo

import com.google.gson.annotations.SerializedName

/**
 * @Desc: 广告策略配置
 */

data class AccAdConfig(
    @SerializedName("strategy") val strategy: String? = null,
    @SerializedName("package_name") val packagege_name: String? = null,
    @SerializedName("visible_day") val visible_day: Int = 0
) {
    val packageName: String?
        get() = packagege_name

    fun isDialogStrategy(): Boolean {
        // The literal is on the left, so a null strategy simply yields false.
        return "dialog" == this.strategy
    }

    fun isIllegalStrategy(): Boolean {
        return "illegal" == this.strategy
    }

    fun isVideoStrategy(): Boolean {
        return "video" == this.strategy
    }

    val visibleDay: Int
        get() = this.visible_day
}
