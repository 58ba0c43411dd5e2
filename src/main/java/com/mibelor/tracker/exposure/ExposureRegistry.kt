/*
 * Routes duplicate checks by event name. Only content_exposure has a filter, one shared instance.
 * Any other name is never reported as a duplicate.
 */
package com.mibelor.tracker.exposure

import com.mibelor.tracker.TrackParams

object ExposureRegistry {
    private val filters = hashMapOf<String, ExposureFilterRule>(

        "content_exposure" to ExposureFilter()

    )

    fun isDuplicate(eventName: String, params: TrackParams): Boolean {
        return isDuplicate(eventName, params.toHashMap())
    }

    fun isDuplicate(eventName: String, params: HashMap<String, Any>): Boolean {
        return filters[eventName]?.isDuplicate(params) ?: false
    }

}
