/*
 * Entry point for the socket client: callers set the address with connect, attach a callback, then
 * call init with the Application. init gives the app to DuplicateFilter, watches the process
 * lifecycle and registers a network-change receiver. Whenever the process resumes, syncStatus
 * hands the application to the ConnectionManager. Message filtering is also passed straight to
 * that manager.
 */
package com.android.socket

import android.app.Application
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Socket客户端
 */
object ZMSocketClient : LifecycleEventObserver {

    private val connectionManager = ConnectionManager()

    private var application: Application? = null
    private var initialized = false

    /**
     * 设置连接地址
     */
    @JvmStatic
    fun connect(ip: String, port: Int): ZMSocketClient {
        // Invalid values are only logged and any earlier address stays in place; port 0 or a blank
        // ip leaves the manager unchanged, and the chain still returns this.
        if (ip.isBlank() || port <= 0) {
            Log.e("PushSocketClient", "connect: invalidate params ip: $ip port: $port")
        } else {
            connectionManager.ip = ip
            connectionManager.port = port
        }
        return this
    }

    /**
     * 接口回调
     */
    @JvmStatic
    fun setCallback(callback: SocketCallback): ZMSocketClient {
        CallbackRelay.setCallback(callback)
        return this
    }

    /**
     * 初始化
     */
    @JvmStatic
    fun init(app: Application) {
        // Repeat calls return here, so a second Application is ignored and the receiver is not
        // registered twice.
        if (initialized) return
        this.application = app
        DuplicateFilter.setApplication(app)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        app.registerReceiver(PushNetworkReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        initialized = true
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> syncStatus()
            else -> {}
        }
    }

    /**
     * 消息过滤
     */
    @JvmStatic
    internal fun filterMessage(message: SocketMessage) = connectionManager.filterMessage(message)

    /**
     * 同步状态
     */
    internal fun syncStatus() {
        val app = application
        // Before init there is no application, so a sync request is logged and skipped.
        if (app == null) {
            Log.e("PushSocketClient", "syncStatus: app is null")
            return
        } else {
            connectionManager.sync(app)
        }
    }

}
