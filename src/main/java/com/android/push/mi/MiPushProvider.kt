/*
 * Registers with Xiaomi push using an app id and app key read from manifest metadata, and limits
 * support to Xiaomi and Redmi devices. The registration result comes back through
 * MiPushMessageReceiver.onReceiveRegisterResult, not from register itself.
 */
package com.android.push.mi

import android.content.Context
import android.os.Build
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PlatformProvider
import com.android.push.core.PushPlatform
import com.android.push.core.PushType
import com.android.push.core.PushUtils
import com.xiaomi.mipush.sdk.MiPushClient
import java.util.Locale

class MiPushProvider : PlatformProvider {
    companion object {
        const val KEY_APP_ID = "MI_APP_ID"
        const val KEY_APP_KEY = "MI_APP_KEY"
        const val VERSION = "6.0.1"
    }

    override fun getPlatformName(): String = "xiaomi"

    override fun register(context: Context, type: PushType) {
        // 检查本地AppID和AppKey
        val appId = PushUtils.getMetaDataString(context, KEY_APP_ID)
        val appKey = PushUtils.getMetaDataString(context, KEY_APP_KEY)
        // Both credentials are required. If either is missing or blank, the failure is reported at
        // once and MiPushClient is never called.
        if (appId.isNullOrBlank() || appKey.isNullOrBlank()) {
            CallbackDispatcher.onRegisterResult(
                context,
                PushPlatform("xiaomi", null, "厂商未上架", VERSION)
            )
            return
        }
        MiPushClient.registerPush(context.applicationContext, appId, appKey)
    }

    override fun isSupported(context: Context): Boolean {
        // 获取设备品牌
        val brand = Build.BRAND.lowercase(Locale.ENGLISH)
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        // 检查设备是否为小米设备
        if (manufacturer == "xiaomi" || brand.contains("xiaomi") || brand.contains(
                "redmi"
            )
        ) {
            return true
        }
        return false
    }

    /**
     * Pass-through is reported as unsupported here, even on devices where isSupported returns
     * true.
     */
    override fun isPassThroughSupported(context: Context) = false
}
