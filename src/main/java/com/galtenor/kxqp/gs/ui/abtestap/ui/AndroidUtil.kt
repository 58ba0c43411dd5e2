package com.galtenor.kxqp.gs.ui.abtestap.ui

import java.util.Locale

/**
 * Tells which version of the app runs: the mainland one serves a device set to mainland China.
 */
object AndroidUtil {
    @JvmStatic
    fun isMainlandVersion(): Boolean {
        return "CN".equals(Locale.getDefault().country, ignoreCase = true)
    }
}
