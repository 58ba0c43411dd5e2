/*
 * Holds two process-wide flags, pending (starts false) and show-enabled (starts true), settable
 * only.
 */
package com.galtenor.kxqp.gs.ui.abtestap

object AbTestFlags {

    private var sPending = false

    private var sShowEnabled = true

    fun setShowEnabled(value: Boolean) {
        sShowEnabled = value
    }

    fun setPending(value: Boolean) {
        sPending = value
    }
}
