/*
 * Adapts HMS message-service callbacks to the core dispatcher. A message without a notification
 * payload is treated as pass-through. A message with one becomes a notification message carrying
 * its title, body and data. Every token or token-error callback, with or without a Bundle, is
 * reported through CallbackDispatcher.onRegisterResult with HuaweiPushProvider.VERSION.
 */
package com.android.push.huawei

import android.os.Bundle
import android.util.Log
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PushMessage
import com.android.push.core.PushPlatform
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class HuaweiPushMessageReceiver : HmsMessageService() {
    override fun onMessageReceived(message: RemoteMessage?) {
        if (message == null) {
            Log.e("HuaweiPush", "onMessageReceived: Received message entity is null!")
            return
        }
        // 透传消息
        if (message.notification == null) {
            CallbackDispatcher.onPassThroughMessage(
                PushMessage(
                    "huawei",
                    true
                ).apply {
                    deeplink = message.data
                }
            )
        } else {
            // Notification messages carry this service as context, unlike pass-through ones. In
            // both cases the data string becomes the deeplink.
            CallbackDispatcher.onNotificationMessage(
                this,
                PushMessage("huawei").apply {
                    title = message.notification.title
                    content = message.notification.body
                    deeplink = message.data
                }
            )
        }
    }

    override fun onNewToken(token: String?) {
        CallbackDispatcher.onRegisterResult(
            this,
            PushPlatform("huawei", token, null, HuaweiPushProvider.VERSION)
        )
    }

    /**
     * The Bundle overload reports exactly like the single-argument one, so the token is delivered
     * whichever variant the SDK calls.
     */
    override fun onNewToken(token: String?, bundle: Bundle?) {
        CallbackDispatcher.onRegisterResult(
            this,
            PushPlatform("huawei", token, null, HuaweiPushProvider.VERSION)
        )
    }

    override fun onTokenError(e: Exception?) {
        Log.e("HuaweiPush", "onTokenError: $e")
        // A failure is reported with a null token and the exception message as the reason. A null
        // exception gives a null reason.
        CallbackDispatcher.onRegisterResult(
            this,
            PushPlatform("huawei", null, e?.message, HuaweiPushProvider.VERSION)
        )
    }

    override fun onTokenError(e: Exception?, bundle: Bundle?) {
        Log.e("HuaweiPush", "onTokenError: $e - $bundle")
        CallbackDispatcher.onRegisterResult(
            this,
            PushPlatform("huawei", null, e?.message, HuaweiPushProvider.VERSION)
        )
    }
}
