/*
 * Adapts socket client callbacks. Connection status is sent to BiUploadHelper as a socket init
 * report, notifications go to SocketMessageDispatcher.dispatch with the stored Application as
 * context, and commands go to dispatchCommand.
 */
package com.android.zmpush

import android.app.Application
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.android.socket.SocketCallback
import com.galtenor.kxqp.gs.helper.BiUploadHelper

class SocketEventListener(private val app: Application) : SocketCallback {

    override fun onStatus(connected: Boolean, errMsg: String?) {
        BiUploadHelper.reportSocketInit(connected, errMsg)
    }

    override fun onNotification(notification: NotificationInfo) {
        // Called without the ongoing argument, so the notification is built as not ongoing.
        SocketMessageDispatcher.dispatch(app, notification)
    }

    override fun onCommand(command: Command) {
        SocketMessageDispatcher.dispatchCommand(command)
    }

}
