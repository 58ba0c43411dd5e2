/*
 * Receives results from the vendor push library. When registration finishes for a platform, it
 * wraps the device uqid, the package name and the platform into a "notification" SocketMessage,
 * passes it to ZMSocketClient.filterMessage, and reports the push init with the same uqid.
 * Deeplink clicks are passed unchanged to ManufacturePushNavigator.
 */
package com.android.zmpush

import android.app.Activity
import android.app.Application
import android.content.Context
import com.android.push.core.PushCallback
import com.android.push.core.PushMessage

import com.android.push.core.PushPlatform
import com.android.socket.SocketMessage
import com.android.socket.ZMSocketClient
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.user.account.binding.DeviceIds

class ManufacturerPushCallback(private val app: Application) : PushCallback {

    override fun onRegisterResult(context: Context, platform: PushPlatform) {
        LogUtil.d("ZMPush", "onRegisterResult: $platform")
        // The same uqid goes into both the socket message and the init report, so the two carry
        // matching values.
        val deviceToken: String = DeviceIds.getUqid(context)
        val message = SocketMessage(
            "notification", PushMessage.buildMessageJson(
                deviceToken, app.packageName, platform
            )
        )
        ZMSocketClient.filterMessage(message)
        BiUploadHelper.reportPushInit(deviceToken, platform)
    }

    override fun onDeeplink(activity: Activity, deeplinkInfo: PushMessage) {
        ManufacturePushNavigator.navigate(activity, deeplinkInfo)
    }

}
