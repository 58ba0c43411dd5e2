package com.mibelor.tracker

import com.mibelor.ggspace.main.R

/**
 * View tag keys under which the tracker keeps its state on each view.
 */
internal object TagKeys {
    fun visibleKey() = R.id.tracker_visible
    fun observedKey() = R.id.tracker_observed
    fun paramsProviderKey() = R.id.tracker_params_provider
    fun jobKey() = R.id.tracker_job
    fun trackParamsKey() = R.id.tracker_track_params
    fun trackedParentKey() = R.id.tracker_tracked_parent
}
