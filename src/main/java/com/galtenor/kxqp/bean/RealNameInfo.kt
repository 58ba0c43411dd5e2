/*
 * Real-name and adult flags parsed from JSON, both defaulting to 0.
 */
package com.galtenor.kxqp.bean

import com.google.gson.annotations.SerializedName

/**
 * { "is_real": 实名 0-是/未实名,1-不是/是实名, "isAdult":成年
 */
data class RealNameInfo(
    @SerializedName("is_real")
    var is_real: Int = 0,
    @SerializedName("isAdult")
    var isAdult: Int = 0
) {

    companion object {
        // 1-实名
        const val REAL_NAME_SUCCESS = 1
    }

    /**
     * True only when is_real equals 1; the default 0 and any other value give false.
     */
    fun realNameSuccess(): Boolean {
        return is_real == REAL_NAME_SUCCESS
    }

}
