/*
 * Thin wrappers over android.util.Log; logDebug ignores theme and logs null as an empty string.
 */
package com.app.log

import android.util.Log

object Logger {

    fun logError(error: Throwable) {
        Log.e("logException", error.toString())
    }

    fun logDebug(theme: Int, tag: String, astringOfParameters: String?) {
        Log.d(tag, astringOfParameters ?: "")
    }
}
