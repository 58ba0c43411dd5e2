/*
 * Ties the single floating window to each activity's lifecycle. On create and start a placeholder
 * view is added, and on resume the window attaches. On pause the placeholder is added again before
 * detaching, and on stop it is removed. Save-state and destroy do nothing.
 */
package com.galtenor.kxqp.im.floating

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.galtenor.kxqp.im.floating.core.SingleFloatingManager

class FloatingActivityCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        SingleFloatingManager.manager.addFakeView(activity, true)
    }


    override fun onActivityStarted(activity: Activity) {
        SingleFloatingManager.manager.addFakeView(activity, true)
    }

    override fun onActivityResumed(activity: Activity) {
        SingleFloatingManager.manager.attachToActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Unlike create and start, this call leaves out the true flag.
        SingleFloatingManager.manager.addFakeView(activity)
        SingleFloatingManager.manager.detachFromActivity(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        SingleFloatingManager.manager.removeFakeView(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
