/*
 * Turns vivo push SDK events into core callbacks: notification clicks go to onNotificationClicked
 * with the context, foreground arrivals go to onPassThroughMessage, and a new registration id goes
 * to onRegisterResult. Null messages are logged and dropped before any PushMessage is built.
 */
package com.android.push.vivo

import android.content.Context
import android.util.Log
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PushMessage
import com.android.push.core.PushPlatform
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

class VivoPushMessageReceiver : OpenClientPushMessageReceiver() {

    override fun onNotificationMessageClicked(context: Context, message: UPSNotificationMessage?) {
        if (message == null) {
            Log.e("VivoPush", "onNotificationMessageClicked: message is null!")
            return
        }
        CallbackDispatcher.onNotificationClicked(context, PushMessage("vivo").apply {
            title = message.title
            content = message.content
            // skipContent supplies the deeplink in both the click and the foreground path.
            deeplink = message.skipContent
        })
    }

    /**
     * Unlike clicks, this callback gets no context; the message is flagged with true in
     * PushMessage.
     */
    override fun onForegroundMessageArrived(message: UPSNotificationMessage?) {
        // The raw message is logged before the null check, so a null arrival produces two log
        // lines.
        Log.e("VivoPush", "onForegroundMessageArrived: $message")
        if (message == null) {
            Log.e("VivoPush", "onForegroundMessageArrived: message is null!")
            return
        }
        CallbackDispatcher.onPassThroughMessage(PushMessage("vivo", true).apply {
            title = message.title
            content = message.content
            deeplink = message.skipContent
        })
    }

    override fun onReceiveRegId(context: Context, token: String?) {
        // No code is passed here, unlike the provider's failure results. Each call reports the
        // given token, which may be null.
        CallbackDispatcher.onRegisterResult(context, PushPlatform("vivo", token,null, "4.0.0.0_500"))
    }

}
