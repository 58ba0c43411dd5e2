/*
 * Single forwarding point for socket events. It holds at most one SocketCallback and passes each
 * command, status and notification on to it.
 */
package com.android.socket

/**
 * 消息回调中继
 */
object CallbackRelay : SocketCallback {

    private var callback: SocketCallback? = null

    @JvmStatic
    fun setCallback(callback: SocketCallback) {
        this.callback = callback
    }

    /**
     * 命令消息
     */
    override fun onCommand(command: Command) {
        // Events that arrive before setCallback is called are dropped by the safe call.
        callback?.onCommand(command)
    }

    override fun onStatus(status: Boolean, message: String?) {
        callback?.onStatus(status, message)
    }

    /**
     * 通知消息
     */
    override fun onNotification(notification: NotificationInfo) {
        callback?.onNotification(notification)
    }

}
