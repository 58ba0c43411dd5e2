/*
 * Plugs vivo push into the PlatformProvider contract. isSupported combines a brand check with
 * PushClient's own support check. register reads the app id from manifest metadata, then
 * initializes PushClient and turns push on. The register path here reports only failures; a token
 * is dispatched from onReceiveRegId in VivoPushMessageReceiver.
 */
package com.android.push.vivo

import android.content.Context
import android.os.Build
import android.util.Log
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PlatformProvider
import com.android.push.core.PushPlatform
import com.android.push.core.PushType
import com.android.push.core.PushUtils
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import java.util.Locale

class VivoPushProvider : PlatformProvider {

    override fun getPlatformName(): String {
        return "vivo"
    }

    override fun isSupported(context: Context): Boolean {
        val brand = Build.BRAND.lowercase(Locale.ENGLISH)
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        // There is no SDK level check, unlike OPPO, and the brand test uses contains, so any brand
        // string that holds "vivo" or "iqoo" matches.
        val isVivo = manufacturer == "vivo"
                || brand.contains("vivo")
                || brand.contains("iqoo")
        return isVivo && PushClient.getInstance(context).isSupport()
    }

    override fun isPassThroughSupported(context: Context): Boolean {
        return false
    }

    override fun register(context: Context, type: PushType) {
        try {
            val appID = PushUtils.getMetaDataString(context, "com.vivo.push.app_id", "")
            if (appID.isNullOrBlank()) {
                CallbackDispatcher.onRegisterResult(context, PushPlatform("vivo", null, "厂商未上架", "4.0.0.0_500"))
            } else {
                PushClient.getInstance(context).initialize(PushConfig.Builder().build())
                PushClient.getInstance(context).turnOnPush {
                    Log.e("VivoPush", "register: $it")
                    // State 0 sends nothing from here. Any other state is reported as a failure
                    // with its number as the message, so 101 becomes "101".
                    if (it != 0) {
                        CallbackDispatcher.onRegisterResult(context, PushPlatform("vivo", null, it.toString(), "4.0.0.0_500"))
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the metadata lookup or the SDK is only logged, so the caller gets
            // no register result in that case.
            Log.e("VivoPush", "register: $e")
        }
    }

    companion object
}
