/*
 * Caches string values per key in a private SharedPreferences file, opened through AppContext's
 * application when the object is first used.
 */
package com.mibelor.bytedancebi.manager

import android.content.Context
import android.content.SharedPreferences
import com.zero.support.core.AppContext

object AbLocalCacheManager {
    private const val SP_NAME = "sp_exposure_ab_cache"

    private val prefs: SharedPreferences =
        AppContext.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun add(key: String, value: String) {
        // Writes only when the stored value differs, so adding the same pair again skips the edit.
        // apply saves asynchronously.
        if (prefs.getString(key, null) != value) {
            prefs.edit().putString(key, value).apply()
        }
    }

    @JvmStatic
    fun contains(key: String, value: String): Boolean {
        // A missing key reads as null and never equals the given value, so it gives false.
        return prefs.getString(key, null) == value
    }

    @JvmStatic
    fun containsKey(key: String): Boolean {
        return prefs.contains(key)
    }

    @JvmStatic
    fun getAbn(key: String): String? {
        return prefs.getString(key, null)
    }
}
