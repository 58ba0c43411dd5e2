package com.android.zmpush

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.android.push.core.PushMessage
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.util.GsonHolder
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.NotificationHelper

object SocketMessageDispatcher {

    @JvmStatic
    fun dispatch(context: Context, notification: NotificationInfo, ongoing: Boolean = false) {
        LogUtil.d("SocketMessageDispatcher", "dispatch: $notification")
        // This report runs before the build, so it is sent even when building the notification
        // fails.
        BiUploadHelper.reportPushShow(context, notification)
        showNotification(context, notification, ongoing)
    }

    fun dispatchCommand(command: Command) {
        LogUtil.d("SocketMessageDispatcher", "dispatch: $command")
        BiUploadHelper.reportCommand(command)
    }

    private fun showNotification(
        context: Context,
        notification: NotificationInfo,
        ongoing: Boolean
    ) {
        try {
            // Any exception from the builder, including one from buildContentIntent, is caught
            // below and reported instead of being thrown.
            NotificationHelper.NotificationBuilder()
                .setIconName("icon")
                .setTitle(notification.title)
                .setContent(notification.content)
                .setNotifyId(notification.msgId)
                .setChannelImportance(NotificationManager.IMPORTANCE_HIGH)
                .setOngoing(ongoing)
                .setContentIntent(buildContentIntent(context, notification))
                .setDefaults(Notification.DEFAULT_ALL)
                .setShouldNotify(true)
                .buildOrThrow(context)
            // A null error marks the show as successful.
            BiUploadHelper.reportPushShowWithError(context, notification, null)
        } catch (e: Exception) {
            BiUploadHelper.reportPushShowWithError(context, notification, e.message)
        }
    }

    private fun buildContentIntent(context: Context, notification: NotificationInfo): PendingIntent {
        val payload = PushMessage().apply {
            this.deeplink = notification.clickUrl
            this.clickType = notification.clickType
            this.id = notification.msgId
            this.title = notification.title
            this.content = notification.content
            // Marks the message as coming from the socket connection, unlike vendor push messages.
            this.source = "长连接"
        }
        val intentJson = GsonHolder.getGson().toJson(payload)
        // Uri.encode keeps the JSON as one query value, so {"id":1} becomes %7B%22id%22%3A1%7D.
        val intent = Intent.parseUri("zmpush://${context.packageName}/message?zmpush=${Uri.encode(intentJson)}", Intent.URI_INTENT_SCHEME)
        // Using msgId as the request code gives each message its own PendingIntent, and
        // FLAG_UPDATE_CURRENT updates a matching one instead of reusing its old contents.
        return PendingIntent.getActivity(context, notification.msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

}
