/*
 * Singleton entry point that picks which push provider to register for notification messages,
 * pass-through messages, or both. registerPush runs only in the main process and fills the
 * provider map once. It then searches the map for each message kind and stores the chosen
 * providers, which resolvePlatform later reads for a display name. Notification failures are
 * reported to the callback given to setCallback, so that call should come first; pass-through
 * failures are only logged.
 */
package com.android.push

import android.content.Context
import android.util.Log
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PlatformProvider
import com.android.push.core.PushCallback
import com.android.push.core.PushPlatform
import com.android.push.core.PushType
import com.android.push.core.PushUtils
import com.android.push.honor.HonorPushProvider
import com.android.push.huawei.HuaweiPushProvider
import com.android.push.mi.MiPushProvider
import com.android.push.oppo.OppoPushProvider
import com.android.push.vivo.VivoPushProvider

object PushManager {
    /**
     * Keyed by getPlatformName(). HashMap iteration order, not the order of addProvider calls,
     * decides which supported provider the find methods return first.
     */
    private val platformProviders = HashMap<String, PlatformProvider>()
    /**
     * Set only after a successful register call. Any early return leaves it unchanged, and while
     * it is null resolvePlatform() returns null.
     */
    private var notificationProvider: PlatformProvider? = null
    private var passThroughProvider: PlatformProvider? = null
    
    @JvmStatic
    fun setCallback(callback: PushCallback): PushManager {
        CallbackDispatcher.setCallback(callback)
        // Returns the object so registerPush can be chained after it.
        return this
    }

    @JvmStatic
    fun registerPush(
        context: Context,
        type: PushType = PushType.Notification,
        defaultPlatform: String = "",
        defaultPassThroughPlatform: String = ""
    ) {
        // Other processes return here without building providers or calling the callback.
        if (!PushUtils.isMainProcess(context)) {
            Log.e("ZMPush", "只允许在主进程初始化")
            return
        }

        initProviders()

        when (type) {
            PushType.Notification -> {
                val provider = findNotificationProvider(context, defaultPlatform)
                // The expected platform comes back from the search without a support check, so
                // support is checked again here.
                if (provider == null || !provider.isSupported(context)) {
                    CallbackDispatcher.onRegisterResult(
                        context,
                        PushPlatform("不支持", null, null, "0")
                    )
                    Log.e("ZMPush", "notification no support push sdk $type")
                    return
                }
                provider.register(context, type = type)
                notificationProvider = provider
            }

            PushType.PassThrough -> {
                Log.e(
                    "ZMPush",
                    "register: 只注册监听透传消息，是需要服务端控制消息下发的，请明确需求！！！"
                )
                val provider = findPassThroughProvider(context, defaultPassThroughPlatform)
                if (provider == null || !provider.isPassThroughSupported(context)) {
                    Log.e("ZMPush", "passThrough no support push sdk $type")
                    return
                }
                provider.register(context, type = type)
                passThroughProvider = provider
            }

            PushType.All -> {
                var provider = findNotificationProvider(context, defaultPlatform)
                if (provider == null || !provider.isSupported(context)) {
                    CallbackDispatcher.onRegisterResult(
                        context,
                        PushPlatform("不支持", null, null, "0")
                    )
                    Log.e("ZMPush", "notification no support push sdk $type")
                    return
                }
                // In All mode the notification provider is registered with type All first. A
                // second provider is searched only when this one cannot carry pass-through.
                provider.register(context, type = type)
                notificationProvider = provider
                if (!provider.isPassThroughSupported(context)) {
                    // Reuses the variable, so passThroughProvider ends up as either the
                    // notification provider itself or this second one. Example: if the
                    // notification provider reports no pass-through and another provider does,
                    // both are registered and the two fields differ.
                    provider = findPassThroughProvider(context, defaultPassThroughPlatform)
                    if (provider == null || !provider.isPassThroughSupported(context)) {
                        Log.e("ZMPush", "passThrough no support push sdk $type")
                        // Returning here leaves notificationProvider set and passThroughProvider
                        // unchanged.
                        return
                    }
                    provider.register(context, type = type)
                    Log.e(
                        "ZMPush",
                        "register: 通知栏与透传使用的不是同一个推送平台，请注意重复接收通知栏消息问题。需要服务端过滤，避免两个平台同时推送通知栏消息。"
                    )
                }
                passThroughProvider = provider
            }
        }
        Log.e("ZMPush", "register: $notificationProvider-$passThroughProvider")
    }

    @JvmStatic
    fun resolvePlatform(platform: String? = null): String? {
        // A null or blank argument falls back to the registered notification provider's name. For
        // example, resolvePlatform("abc") returns "abc" unchanged, and only the three listed keys
        // are mapped.
        val name = if (platform.isNullOrBlank()) notificationProvider?.getPlatformName() else platform
        // Null or blank names are returned as they are and skip the mapping.
        if (name.isNullOrBlank()) {
            return name
        }
        return when (name) {
            "xiaomi" -> "小米"
            "huawei" -> "华为"
            "honor" -> "荣耀"
            else -> name
        }
    }

    @JvmStatic
    fun getPlatformName(): String? {
        return resolvePlatform()
    }

    private fun initProviders() {
        // Adds only on the first call, so repeated registerPush calls reuse the same provider
        // instances.
        if (platformProviders.isEmpty()) {
            addProvider(MiPushProvider())
            addProvider(HuaweiPushProvider())
            addProvider(HonorPushProvider())
            addProvider(OppoPushProvider())
            addProvider(VivoPushProvider())
        }
    }

    private fun addProvider(provider: PlatformProvider?) {
        if (provider == null) {
            Log.e("ZMPush", "addPlatformProvider: provider is null")
            return
        }
        val name = provider.getPlatformName()
        // The first provider with a given name wins, and later ones with that name are dropped
        // silently.
        if (platformProviders.containsKey(name)) {
            return
        }
        platformProviders[name] = provider
    }


    // 优先返回其他可用平台，都不可用时才返回指定的默认平台
    private fun findNotificationProvider(
        context: Context,
        expectPlatformName: String
    ): PlatformProvider? {
        // The expected provider is returned without an isSupported check, and the result is null
        // when no provider has that name. Callers must test support themselves.
        for (platformName in platformProviders.keys) {
            if (platformName != expectPlatformName) {
                val provider = platformProviders[platformName]
                if (provider != null && provider.isSupported(context)) {
                    return provider
                }
            }
        }
        return platformProviders[expectPlatformName]
    }

    private fun findPassThroughProvider(
        context: Context,
        expectPlatformName: String
    ): PlatformProvider? {
        // Same search as findNotificationProvider, but tested with isPassThroughSupported.
        for (platformName in platformProviders.keys) {
            if (platformName != expectPlatformName) {
                val provider = platformProviders[platformName]
                if (provider != null && provider.isPassThroughSupported(context)) {
                    return provider
                }
            }
        }
        return platformProviders[expectPlatformName]
    }

}
