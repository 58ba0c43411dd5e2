/*
 * Receives OPPO data messages through the compatible callback service and hands each one to
 * CallbackDispatcher as a pass-through PushMessage tagged "oppo".
 */
package com.android.push.oppo

import android.content.Context
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PushMessage
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService

class OppoCompatiblePushMessageReceiver : CompatibleDataMessageCallbackService() {

    override fun processMessage(context: Context, message: DataMessage) {
        CallbackDispatcher.onPassThroughMessage(PushMessage("oppo").apply {
            title = message.getTitle()
            content = message.getDescription()
            // The message's content field becomes the deeplink, and its description becomes the
            // content.
            deeplink = message.getContent()
        })
    }
}
