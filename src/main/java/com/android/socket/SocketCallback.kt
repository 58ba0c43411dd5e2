package com.android.socket

interface SocketCallback {

    /**
     * 接收命令信息
     *
     * @param command 命令
     */
    fun onCommand(command: Command)

    /**
     * 连接状态
     *
     * @param status 状态
     * @param message 消息内容
     */
    fun onStatus(status: Boolean, message: String?)

    /**
     * Called for notification messages; CallbackRelay forwards these to the registered callback.
     */
    fun onNotification(notification: NotificationInfo)
}
