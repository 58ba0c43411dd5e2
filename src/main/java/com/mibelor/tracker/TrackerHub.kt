/*
 * Keeps one global EventTracker, created from a class, and passes it events on the IO dispatcher.
 * Before that it drops events whose params are over-exposed, skipped or already registered as
 * exposures. Params are released on every path, and events that arrive before setTrackerClass are
 * dropped.
 */
package com.mibelor.tracker

import com.mibelor.tracker.exposure.ExposureRegistry
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tracker Sdk 入口类。
 *
 * 本Hub只处理事件的分发和初始化工作，不涉及参数查找
 */
object TrackerHub {

    /**
     * 初始化追踪类，可在任何位置初始化
     */
    @JvmStatic
    fun setTrackerClass(clazz: Class<out EventTracker>) {
        // Calling again with the same class keeps the current instance; a different class replaces
        // it.
        if (tracker == null || tracker?.javaClass != clazz) {
            tracker = clazz.newInstance()
        }
    }

    /**
     * 全局EventTracker
     */
    private var tracker: EventTracker? = null

    /**
     * 在后台发送事件
     */
    internal suspend fun trackInBackground(eventName: String, params: TrackParams) {
        withContext(Dispatchers.IO) {
            try {
                // 如果曝光次数过多，就直接释放不上报
                if (params.exposureOverTimes()) {
                    return@withContext
                }
                // A provider that called skip() asked for this event not to be reported.
                if (params.skipped()) {
                    return@withContext
                }
                // 过滤已记录的曝光参数
                if (ExposureRegistry.isDuplicate(eventName, params)) {
                    return@withContext
                }
                tracker?.track(eventName, params)
            } finally {
                // Runs after every early return and after track, so callers must not touch params
                // once they are handed here.
                params.release()
            }
        }
    }

}
