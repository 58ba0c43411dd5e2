/*
 * Waits until the "hello" preferences hold a non-blank statistics_uqid before starting the push
 * pieces. If the value is already there, they start at once. Otherwise a listener watches that key
 * and starts them the first time it becomes non-blank, then unregisters itself. initAllPush starts
 * the socket, the vendor push and the permission watcher, in that order.
 */
package com.android.zmpush

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.galtenor.kxqp.gs.thpool.ThreadPool

object StatisticsUqidWatcher {

    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, so a listener
     * with no other reference could be collected.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    @JvmStatic
    fun watchUqid(app: Application) {
        val preferences: SharedPreferences = app.getSharedPreferences("hello", Context.MODE_PRIVATE)
        val uqid = preferences.getString("statistics_uqid", "")
        if (uqid.isNullOrBlank()) {
            // One listener is reused across calls, so calling watchUqid again does not add a
            // second one.
            if (preferenceListener == null) {
                preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                    onUqidPreferenceChanged(preferences, app, key)
                }
            }
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
        } else {
            initAllPush(app)
        }
    }

    private fun onUqidPreferenceChanged(
        preferences: SharedPreferences,
        app: Application,
        key: String?
    ) {
        if (key == "statistics_uqid") {
            val uqid = preferences.getString("statistics_uqid", "")
            // Other keys, and a blank new value, leave the listener in place to keep waiting.
            if (!uqid.isNullOrBlank()) {
                preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
                ThreadPool.mainThread { initAllPush(app) }
            }
        }
    }

    /**
     * Calling this again is mostly harmless: the socket and vendor push tasks skip repeats, and
     * the permission task only replaces its app.
     */
    private fun initAllPush(app: Application) {
        SocketKeepAliveTask.init(app)
        ManufacturerPushTask.init(app)
        NotificationPermissionTask.init(app)
    }

}
