/*
 * Runnable that hides an activity's floating toast by calling SingleFloatingManager.removeFakeView
 * when run.
 */
package com.galtenor.kxqp.im.floating.core

import android.app.Activity

class DetachRunnable(private val manager : SingleFloatingManager, private val activity: Activity) : Runnable {
    override fun run() {
        manager.removeFakeView(activity)
    }
}
