/*
 * Flags repeated content exposure events. Each call joins "content_exposure" and the values of
 * fixed parameter keys, in a fixed order, into one key. It then reports whether this filter
 * instance has seen that key before.
 */
package com.mibelor.tracker.exposure

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ExposureFilter : ExposureFilterRule {
    private val exposed: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    override fun isDuplicate(params: HashMap<String, Any>): Boolean {
        val builder = StringBuilder()
        builder.append("content_exposure")
        params["current_page"]?.let { builder.append(it) }
        params["expose_banner_area"]?.let { builder.append(it) }
        params["content_type"]?.let { builder.append(it) }
        params["link_address"]?.let { builder.append(it) }
        params["platform_id"]?.let { builder.append(it) }
        params["__items"]?.let { builder.append(it) }
        params["is_small_window"]?.let { builder.append(it) }
        val key = builder.toString()
        // add returns false when the key is already present, so the first sighting reports false
        // and each identical later one reports true. The set is never cleared.
        val hasExposed = !exposed.add(key)
        return hasExposed
    }
}
