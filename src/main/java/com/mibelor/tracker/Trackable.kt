package com.mibelor.tracker

/**
 * A page, dialog or item that fills the parameters of the events sent from its views.
 */
interface Trackable {
    fun trackParams(params: TrackParams)
}
