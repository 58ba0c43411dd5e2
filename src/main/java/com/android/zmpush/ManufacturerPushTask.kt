/*
 * Registers the vendor push once per process. init moves the work to ThreadPool.mainThread when it
 * is called off the main thread, and initPush sets the callback before registering.
 */
package com.android.zmpush

import android.app.Application
import android.os.Looper
import android.util.Log
import com.android.push.PushManager
import com.galtenor.kxqp.gs.thpool.ThreadPool

object ManufacturerPushTask {

    private var initialized = false

    fun init(app: Application) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            ThreadPool.mainThread {
                initPush(app)
            }
        } else {
            initPush(app)
        }
    }

    private fun initPush(app: Application) {
        // Repeat calls only log. The flag is set only after registerPush returns, so if that call
        // throws, a later call will try again.
        if (initialized) {
            Log.e("ZMPush", "ManufacturerPushTask: initialized")
            return
        }
        // The callback is set first so that a registration result has somewhere to go.
        PushManager.setCallback(ManufacturerPushCallback(app))
        PushManager.registerPush(app)
        initialized = true
    }

}
