/*
 * Declares the duplicate check that ExposureRegistry applies per event name.
 */
package com.mibelor.tracker.exposure

interface ExposureFilterRule {
    fun isDuplicate(params: HashMap<String, Any>): Boolean

}
