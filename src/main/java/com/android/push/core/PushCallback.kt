/*
 * Callbacks the host app implements. Registration results and deeplinks must be handled, while the
 * three message hooks default to no-ops.
 */
package com.android.push.core

import android.app.Activity
import android.content.Context

interface PushCallback {

    fun onRegisterResult(context: Context, result: PushPlatform)

    fun onDeeplink(activity: Activity, deeplinkInfo: PushMessage)

    /**
     * 透传消息回调
     */
    fun onPassThroughMessage(message: PushMessage) {}

    /**
     * 通知栏消息被点击回调
     */
    fun onNotificationClicked(context: Context, message: PushMessage) {}

    fun onNotificationMessage(context: Context, message: PushMessage) {}
}
