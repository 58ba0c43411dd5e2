/*
 * Handles OPPO data messages from the standard callback service, building the same "oppo"
 * pass-through PushMessage as the compatible receiver and handing it to CallbackDispatcher.
 */
package com.android.push.oppo

import android.content.Context
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PushMessage
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService

class OppoPushMessageReceiver : DataMessageCallbackService() {

    override fun processMessage(context: Context, message: DataMessage) {
        CallbackDispatcher.onPassThroughMessage(PushMessage("oppo").apply {
            title = message.getTitle()
            content = message.getDescription()
            // The deeplink is read from getContent, not from a separate link field.
            deeplink = message.getContent()
        })
    }

}
