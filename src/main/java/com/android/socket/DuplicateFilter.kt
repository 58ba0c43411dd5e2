/*
 * Remembers which notification id and type pairs have been seen, storing first-seen timestamps in
 * a private SharedPreferences file. Entries older than two hours are pruned each time a new pair
 * is recorded. Until setApplication is called nothing is stored, and every pair counts as new.
 */
package com.android.socket

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * 通知消息去重
 */
object DuplicateFilter {

    private var application: Application? = null

    fun setApplication(application: Application?) {
        this.application = application
    }

    /**
     * 是否重复消息
     *
     * @param id  消息标识
     * @param type 消息类型
     */
    fun isDuplicate(id: String, type: String): Boolean {
        // Id and type are joined with a dash, so id "7" with type "a" gives the key "7-a".
        val key = "$id-$type"
        val lastTime = getLastTime(key)
        // Any stored time above zero means the pair has been seen. A new pair is saved with the
        // current time before expired keys are removed.
        return if (lastTime > 0) {
            true
        } else {
            saveTimestamp(key, System.currentTimeMillis())
            removeExpired()
            false
        }
    }

    private fun getLastTime(key: String): Long {
        val sharedPref = application?.getSharedPreferences("sp_duplicate_service_msg", Context.MODE_PRIVATE) ?: return 0
        return sharedPref.getLong(key, 0)
    }

    private fun saveTimestamp(key: String, time: Long) {
        application?.getSharedPreferences("sp_duplicate_service_msg", Context.MODE_PRIVATE)?.edit()?.putLong(key, time)?.apply()
    }

    private fun removeExpired() {
        val sharedPref = application?.getSharedPreferences("sp_duplicate_service_msg", Context.MODE_PRIVATE) ?: return
        val sp = sharedPref.edit()
        var modified = false
        val current = System.currentTimeMillis()
        // Two hours is 7,200,000 ms, so an entry saved at 10:00 is removed by the first new pair
        // recorded after 12:00.
        val expired = current - 2 * 60 * 60 * 1000
        for ((key, value) in sharedPref.all) {
            // Only Long values are compared. The edit is applied once, and only if something was
            // removed.
            if (value is Long && value < expired) {
                sp.remove(key)
                modified = true
            }
        }
        if (modified) {
            sp.apply()
        }
    }
}
