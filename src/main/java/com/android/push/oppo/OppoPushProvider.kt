/*
 * Plugs OPPO push into the PlatformProvider contract. isSupported decides by SDK level, device
 * brand and the OPPO SDK's own support check. register reads the app key and secret from manifest
 * metadata; with both present it initializes HeytapPushManager and registers, leaving the result
 * to OppoPushCallback, and otherwise it reports a failure at once.
 */
package com.android.push.oppo

import android.content.Context
import android.os.Build
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PlatformProvider
import com.android.push.core.PushPlatform
import com.android.push.core.PushType
import com.android.push.core.PushUtils
import com.heytap.msp.push.HeytapPushManager
import java.util.Locale

class OppoPushProvider : PlatformProvider {
    override fun getPlatformName(): String {
        return "oppo"
    }

    override fun isSupported(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < 19) return false
        val brand = Build.BRAND.lowercase(Locale.ENGLISH)
        val manufacturer: String = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        // OnePlus matches only by manufacturer and realme only by brand. For example, brand
        // "realme" passes here and then still needs isSupportPush to return true.
        val isOPPO = manufacturer == "oneplus"
                || manufacturer == "oppo"
                || brand == "oppo"
                || brand == "realme"
        return isOPPO && HeytapPushManager.isSupportPush(context)
    }

    override fun isPassThroughSupported(context: Context): Boolean {
        return false
    }

    override fun register(context: Context, type: PushType) {
        val appKey = PushUtils.getMetaDataString(context, "OPPO_APP_KEY")
        val appSecret = PushUtils.getMetaDataString(context, "OPPO_APP_SECRET")
        // A missing or blank value for either key ends here with a null token and a fixed failure
        // message, and the SDK is not called.
        if(appKey.isNullOrBlank() || appSecret.isNullOrBlank()) {
            CallbackDispatcher.onRegisterResult(context, PushPlatform("oppo", null, "厂商未上架", "3.4.0"))
        } else {
            HeytapPushManager.init(context, false)
            // init runs before register. The callback receives the application context rather than
            // the caller's context.
            HeytapPushManager.register(context, appKey, appSecret, OppoPushCallback(context.applicationContext))
        }
    }

    companion object
}
