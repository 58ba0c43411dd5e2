/*
 * Starts Honor push for the core layer. register checks that the manifest holds an Honor app id
 * and then initialises HonorPushClient. The support checks defer to the Honor SDK.
 */
package com.android.push.honor

import android.content.Context
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PlatformProvider
import com.android.push.core.PushPlatform
import com.android.push.core.PushType
import com.android.push.core.PushUtils
import com.hihonor.push.sdk.HonorPushClient

class HonorPushProvider : PlatformProvider {
    companion object {
        const val HMS_CLIENT_APPID_KEY = "com.hihonor.push.app_id"
        const val VERSION = "7.0.61.303"
    }

    override fun getPlatformName(): String = "honor"

    override fun register(context: Context, type: PushType) {
        // A missing or blank app id ends registration at once with a fixed error reason and no
        // token, so the SDK is never initialised.
        if (readAppId(context).isNullOrBlank()) {
            CallbackDispatcher.onRegisterResult(
                context,
                PushPlatform("honor", null, "厂商未上架", VERSION)
            )
            return
        }
        // register returns no result here; the token arrives later through
        // HonorPushMessageReceiver.onNewToken.
        HonorPushClient.getInstance().init(context, true)
    }

    override fun isSupported(context: Context): Boolean {
        return HonorPushClient.getInstance().checkSupportHonorPush(context)
    }

    override fun isPassThroughSupported(context: Context) = isSupported(context)

    private fun readAppId(context: Context): String? {
        return PushUtils.getMetaDataString(context, HMS_CLIENT_APPID_KEY, "")
    }
}
