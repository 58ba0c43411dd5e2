/*
 * Receives Honor push callbacks and turns them into core PushMessage and PushPlatform values for
 * CallbackDispatcher. Each incoming data message goes to the notification path or the pass-through
 * path according to its type. Each new token is reported as a register result tagged with
 * HonorPushProvider.VERSION.
 */
package com.android.push.honor

import android.util.Log
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PushMessage
import com.android.push.core.PushPlatform
import com.hihonor.push.sdk.HonorMessageService
import com.hihonor.push.sdk.HonorPushDataMsg

class HonorPushMessageReceiver : HonorMessageService() {
    override fun onMessageReceived(message: HonorPushDataMsg?) {
        Log.e("HonorPush", "onMessageReceived: $message")
        if (message == null) {
            Log.e("HonorPush", "onMessageReceived: Received message entity is null!")
            return
        }
        // Type 0 takes the notification path, which also gets this service as its context. Any
        // other type is passed through. Both paths keep only the raw data string, as the deeplink.
        if (message.type == 0) {
            CallbackDispatcher.onNotificationMessage(
                this,
                PushMessage(
                    "honor",
                    true
                ).apply {
                    deeplink = message.data
                }
            )
        } else {
            CallbackDispatcher.onPassThroughMessage(
                PushMessage("honor").apply {
                    deeplink = message.data
                }
            )
        }
    }

    override fun onNewToken(token: String?) {
        CallbackDispatcher.onRegisterResult(
            this,
            PushPlatform("honor", token, null, HonorPushProvider.VERSION)
        )
    }
}
