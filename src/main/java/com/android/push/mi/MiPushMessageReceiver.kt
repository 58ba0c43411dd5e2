/*
 * Translates Xiaomi push receiver callbacks into core dispatcher calls. Pass-through, arrived and
 * clicked messages all map title, description and content into a PushMessage, with content as the
 * deeplink. The register command result becomes a PushPlatform. Other command results and
 * permission requests are only logged.
 */
package com.android.push.mi

import android.content.Context
import android.util.Log
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PushMessage
import com.android.push.core.PushPlatform
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class MiPushMessageReceiver : PushMessageReceiver() {
    /**
     * Pass-through messages are dispatched without a context, unlike the notification callbacks
     * below.
     */
    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        CallbackDispatcher.onPassThroughMessage(
            PushMessage("xiaomi", true).apply {
                title = message.title
                content = message.description
                deeplink = message.content
            }
        )
    }

    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        CallbackDispatcher.onNotificationMessage(
            context,
            PushMessage("xiaomi").apply {
                title = message.title
                content = message.description
                deeplink = message.content
            }
        )
    }

    /**
     * A click goes to onNotificationClicked, separately from the arrival callback, so the same
     * notification can reach the dispatcher twice.
     */
    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        CallbackDispatcher.onNotificationClicked(
            context,
            PushMessage("xiaomi").apply {
                title = message.title
                content = message.description
                deeplink = message.content
            }
        )
    }

    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        // Only the register command is reported; results for any other command that arrive here
        // are ignored.
        if ("register" == message.command) {
            CallbackDispatcher.onRegisterResult(
                context,
                PushPlatform(
                    "xiaomi",
                    if (message.resultCode == 0L) {
                        message.commandArguments?.takeIf { it.isNotEmpty() }?.getOrNull(0)
                    } else null,
                    message.reason,
                    MiPushProvider.VERSION
                )
            )
        }
    }

    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        Log.e("MiPush", "onCommandResult: $message")
    }

    override fun onRequirePermissions(context: Context, permissions: Array<out String>?) {
        Log.e("MiPush", "onRequirePermissions: $permissions")
    }
}
