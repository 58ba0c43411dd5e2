/*
 * Registers with Huawei push by fetching the token directly from HmsInstanceId. Support is decided
 * from the device maker and from HMS availability. register works on a new thread and reports
 * success, a missing app id or any exception through CallbackDispatcher.onRegisterResult. Those
 * results therefore arrive on that worker thread, not on the caller's.
 */
package com.android.push.huawei

import android.content.Context
import android.os.Build
import android.util.Log
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PlatformProvider
import com.android.push.core.PushPlatform
import com.android.push.core.PushType
import com.android.push.core.PushUtils
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiMobileServicesUtil
import java.util.Locale
import kotlin.concurrent.thread

class HuaweiPushProvider : PlatformProvider {
    companion object {
        const val HMS_CLIENT_APPID_KEY = "com.huawei.hms.client.appid"

        /**
         * 版本号
         */
        const val VERSION = "6.12.0.300"
    }

    override fun getPlatformName(): String = "huawei"

    override fun register(context: Context, type: PushType) {
        // getToken is a blocking call, so it runs on this worker thread; return@thread below ends
        // only this worker.
        thread {
            try {
                // 获取AppID
                val appId = readMetaAppId(context)
                if (appId.isNullOrBlank()) {
                    CallbackDispatcher.onRegisterResult(
                        context,
                        PushPlatform("huawei", null, "厂商未上架", VERSION)
                    )
                    return@thread
                }
                // 获取token
                val token = HmsInstanceId.getInstance(context).getToken(appId, "HCM")
                CallbackDispatcher.onRegisterResult(
                    context,
                    PushPlatform("huawei", token, null, VERSION)
                )
                Log.e("HuaweiPush", "register: $token")
            } catch (e: Exception) {
                CallbackDispatcher.onRegisterResult(
                    context,
                    PushPlatform("huawei", null, e.message, VERSION)
                )
                Log.e("HuaweiPush", "register: $e")
            }
        }
    }

    override fun isSupported(context: Context): Boolean {
        // Locale.ENGLISH keeps the lowercasing independent of the device locale. For example,
        // MANUFACTURER "HUAWEI" becomes "huawei" and passes, while any other maker fails here.
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        if (manufacturer != "huawei") {
            return false
        }
        // 检查华为设备是否支持推送服务
        val code = HuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable(context)
        // Any result other than 0 is treated as HMS being unavailable, so the code is logged and
        // support is denied.
        if (code != 0) {
            Log.e("HuaweiPush", "华为推送不可用 ErrorCode = $code")
            return false
        }
        return true
    }

    override fun isPassThroughSupported(context: Context) = isSupported(context)

    /**
     * 读取必要参数
     */
    private fun readMetaAppId(context: Context): String? {
        return PushUtils.getMetaDataString(context, HMS_CLIENT_APPID_KEY, "appid=")
    }
}
