/*
 * Converts a YKYRecommendInfo to its JSON string and back, and passes null through in both
 * directions.
 */
package com.galtenor.kxqp.bitmap.model

import com.galtenor.kxqp.gs.util.StringUtils
import com.zero.support.core.api.ApiManager2

class YKYRecommendInfoCovert {
    fun objToString(obj: YKYRecommendInfo?): String? {
        return obj?.toString()
    }

    fun stringToObj(jsonStr: String?): YKYRecommendInfo? {
        // Input that StringUtils.isEmpty accepts gives null and never reaches Gson.
        return if(StringUtils.isEmpty(jsonStr)) null else ApiManager2.gson().fromJson(jsonStr, YKYRecommendInfo::class.java)
    }
}
