/*
 * Keeps a process-wide flag that refresh can only set, never clear. isRefreshed is true only when
 * that flag is set and the accelerate package's DualChannelHelper reports dual channel as
 * available.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import android.util.Log
import kotlin.jvm.JvmStatic

object DualChannelHelper {

    private var refreshed = false

    @JvmStatic
    fun refresh() {
        if (!refreshed) {
            refreshed = true
        }
    }

    @JvmStatic
    fun isRefreshed(): Boolean {
        Log.e("DualChannelHelper", "isRefreshed: $refreshed")
        return refreshed && com.galtenor.kxqp.gs.ui.accelerate.DualChannelHelper.isDualChannelAvailable()
    }
}
