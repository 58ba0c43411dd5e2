/*
 * Measures whole seconds between recordStart and stopTimer for a model. stopTimer removes the
 * entry and returns 0 when none exists. Weak keys drop entries for models that are no longer
 * reachable.
 */
package com.mibelor.tracker.pv

import java.util.WeakHashMap

internal object PageViewTimer {

    private val timestamps = WeakHashMap<Any, Long>()


    fun recordStart(model: Any) {
        timestamps.put(model, System.currentTimeMillis() / 1000)
    }

    fun stopTimer(model: Any):Long {
        val start  = timestamps.remove(model)
        return if (start != null) {
            // Both times are truncated to seconds, so 1000.9 s to 1001.1 s counts as 1.
            System.currentTimeMillis() / 1000 - start
        } else {
            0
        }
    }

}
