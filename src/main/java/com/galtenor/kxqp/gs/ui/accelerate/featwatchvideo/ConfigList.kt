/*
 * Wraps an optional, Gson-parsed list of ad strategy configurations.
 */
package com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo

import com.google.gson.annotations.SerializedName

data class ConfigList(@SerializedName("list") val list: List<AccAdConfig>? = null) {

}
