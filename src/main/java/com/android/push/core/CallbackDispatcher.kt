/*
 * Internal relay that implements PushCallback by forwarding each event to the single callback
 * stored by setCallback. Events fired before a callback is set are dropped silently. A later
 * setCallback replaces the earlier callback.
 */
package com.android.push.core

import android.app.Activity
import android.content.Context

internal object CallbackDispatcher : PushCallback {

    private var callback: PushCallback? = null

    @JvmStatic
    fun setCallback(callback: PushCallback) {
        this.callback = callback
    }

    override fun onRegisterResult(context: Context, result: PushPlatform) {
        callback?.onRegisterResult(context, result)
    }

    override fun onDeeplink(activity: Activity, deeplinkInfo: PushMessage) {
        callback?.onDeeplink(activity, deeplinkInfo)
    }
    override fun onPassThroughMessage(message: PushMessage) {
        callback?.onPassThroughMessage(message)
    }

    override fun onNotificationClicked(context: Context, message: PushMessage) {
        callback?.onNotificationClicked(context, message)
    }

    override fun onNotificationMessage(context: Context, message: PushMessage) {
        callback?.onNotificationMessage(context, message)
    }
}
