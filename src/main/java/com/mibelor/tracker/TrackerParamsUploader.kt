package com.mibelor.tracker

/**
 * Brings collected parameters into the form they are sent in: business objects go under __items
 * and empty values are dropped.
 */
internal object TrackerParamsUploader {
    fun upload(params: TrackParams) {
        params.convertBusinessObject()
        params.removeEmpty()
    }
}
