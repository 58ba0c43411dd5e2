/*
 * Gathers event parameters into one JSON object through chained put calls, then sends them to the
 * AppLog event API under an event name. Each put returns the same reporter, so a call chain runs
 * from newInstance() to send(). Parameters live in one lazily created JSONObject per instance, so
 * a reused instance still holds its earlier keys.
 */
package com.galtenor.kxqp.analytics

import android.text.TextUtils
import android.util.Log
import com.android.app.util.log.AppLogger
import com.bytedance.applog.AppLog
import org.json.JSONObject

class BiReporter {
    private val tag = "BiReport"
    val params by lazy {
        JSONObject()
    }

    fun putInt(key: String, value: Int): BiReporter {
        // The key "op_ad_price" is stored only while the companion flag enabled is true; every
        // other key is written without any check.
        if (TextUtils.equals(key, "op_ad_price")) {
            if (enabled) {
                params.put(key, value)
            }
        } else {
            params.put(key, value)
        }
        return this
    }

    fun putBoolean(key: String, value: Boolean): BiReporter {
        params.put(key, value)
        return this
    }

    fun putLong(key: String, value: Long): BiReporter {
        params.put(key, value)
        return this
    }

    fun putString(key: String, value: String?): BiReporter {
        params.put(key, value)
        return this
    }

    /**
     * Numbers such as a price or a platform id are reported as their text.
     */
    fun putString(key: String, value: Int): BiReporter = putString(key, value.toString())

    fun send(key: String) {
        AppLogger.d(tag, "apply: key: $key : $params")
        // With no parameters put, the event goes out by name alone rather than with an empty JSON
        // object.
        if (params.length() == 0) {
            Log.d(tag, "apply: jsonObject is empty")
            AppLog.onEventV3(key)
        } else {
            AppLog.onEventV3(key, params)
        }
    }

    companion object {
        private var enabled = true

        @JvmStatic
        fun newInstance() = BiReporter()
    }
}
