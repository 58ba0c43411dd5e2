/*
 * Holds process-wide mutable switch state as a Kotlin singleton; each property is a plain field
 * that any caller reads and writes directly.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import com.galtenor.kxqp.gs.bean.CityBean

object SwitchStateHolder {
    var enabled = true

    var pendingTag: String = ""

    val shownKeys = HashSet<String>()

    var retryCount: Int = 0

    var lastTimestamp: Long = 0

    var lastServer: String? = null
    var lastRegion: String? = null
    var lastNodeName: String? = null

    var notifyPending: Boolean = false

    var selectedCity: CityBean? = null
}
