package com.mibelor.tracker

/**
 * Sends one tracked event; set with [TrackerHub.setTrackerClass].
 */
interface EventTracker {
    fun track(eventName: String, params: TrackParams)
}
