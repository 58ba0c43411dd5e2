/*
 * Starts the socket client once per process. init moves the work to ThreadPool.mainThread when
 * called off the main thread, and initSocket connects, sets SocketEventListener as the callback,
 * then calls ZMSocketClient.init.
 */
package com.android.zmpush

import android.app.Application
import android.os.Looper
import android.util.Log
import com.android.socket.ZMSocketClient
import com.galtenor.kxqp.gs.thpool.ThreadPool

object SocketKeepAliveTask {

    private var initialized = false

    fun init(app: Application) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            ThreadPool.mainThread { initSocket(app) }
        } else {
            initSocket(app)
        }
    }

    private fun initSocket(app: Application) {
        // Repeat calls only log. The flag is set only after all three client calls return, so if
        // one throws, a later call will try again.
        if (initialized) {
            Log.e("ZMSocketClient", "SocketKeepAliveTask: initialized")
            return
        }
        ZMSocketClient.apply {
            connect("push.server.example", 8888)
            setCallback(SocketEventListener(app))
            init(app)
        }
        initialized = true
    }

}
