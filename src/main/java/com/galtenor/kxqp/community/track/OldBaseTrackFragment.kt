/*
 * Ties visibility to one child fragment's lifecycle. Becoming visible caps that child at RESUMED,
 * and becoming hidden caps it at STARTED. Subclasses pick the child via getLifecycleTarget; the
 * default null makes both moves no-ops.
 */
package com.galtenor.kxqp.community.track

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

abstract class OldBaseTrackFragment : BaseTrackFragment() {
    override fun onVisible() {
        super.onVisible()
        moveToLifecycleState(getLifecycleTarget(), Lifecycle.State.RESUMED)
    }

    override fun onInvisible() {
        super.onInvisible()
        moveToLifecycleState(getLifecycleTarget(), Lifecycle.State.STARTED)
    }

    private fun moveToLifecycleState(target: Fragment?, state: Lifecycle.State) {
        if (target == null || !target.isAdded) {
            return
        }
        // commitNow applies the cap immediately. A failing transaction is logged and not rethrown.
        try {
            childFragmentManager.beginTransaction()
                .setMaxLifecycle(target, state)
                .commitNow()
        } catch (e: Exception) {
            Log.e("TrackFragment", "moveToState: $e", )
        }
    }

    protected open fun getLifecycleTarget(): Fragment? {
        return null
    }
}
