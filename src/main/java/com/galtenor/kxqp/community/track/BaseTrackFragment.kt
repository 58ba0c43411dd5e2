/*
 * Gives lazily loaded fragments Trackable exposure flags and lets a parent's visibility drive this
 * fragment's own visible state.
 */
package com.galtenor.kxqp.community.track

import com.mibelor.tracker.Trackable
import com.galtenor.kxqp.task.store.common.LazyLoadFragment

abstract class BaseTrackFragment : LazyLoadFragment(), Trackable {
    override fun exposure() {
        exposure = true
    }

    override fun disExposure() {
        exposure = false
    }

    /**
     * Acts only after the view exists, and only when the state changes, so this path never fires
     * onVisible or onInvisible twice in a row.
     */
    override fun parentDispatchVisibleToFirstTopChildPage(parentVisible: Boolean) {
        if (isViewCreated) {
            if (parentVisible) {
                if (!isVisible) {
                    isVisible = true
                    onVisible()
                }
            } else {
                if (isVisible) {
                    isVisible = false
                    onInvisible()
                }
            }
        }
    }
}
