/*
 * Connects activities and fragments that implement Trackable to ViewTracker as they appear. Each
 * Trackable activity's decor view is handed to ViewTracker on every start. On creation of each
 * FragmentActivity, one shared fragment callback is attached; it registers the root views of
 * Trackable fragments and, on resume, links each fragment view and its container to their parents.
 * The callback is detached from that activity's fragment manager on destroy.
 */
package com.mibelor.tracker.pv

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.ViewTracker

class ActivityTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Created on first use; LazyThreadSafetyMode.NONE adds no locking. The one instance is
     * registered with every FragmentActivity's manager.
     */
    private val fragmentCallbacks by lazy(LazyThreadSafetyMode.NONE) {
        object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f is Trackable) {
                    ViewTracker.setParamsProvider(v, f)
                    ViewTracker.observeVisible(v)
                }
            }

            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                f.view?.also {
                    // Runs on each resume of every fragment, Trackable or not.
                    ViewTracker.setTrackedParent(it, f.view?.parent as? View)
                }
                //把Fragment的父View也关联到它自己的父View
                f.view?.parent?.let { it as? View }?.also {
                    // The container is linked to its direct parent.
                    ViewTracker.setTrackedParent(it, it.parent as? View)
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is FragmentActivity) {
            // true makes the callback fire for child fragments nested at any depth as well.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, true)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity is Trackable) {
            val decorView = activity.window.decorView
            ViewTracker.setParamsProvider(decorView, activity)
            // Runs on every start, not only the first, and passes false where the fragment path
            // passes only the view.
            ViewTracker.observeVisible(decorView, false)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is FragmentActivity) {
            activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
