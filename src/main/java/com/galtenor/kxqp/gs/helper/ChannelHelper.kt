package com.galtenor.kxqp.gs.helper

import com.galtenor.kxqp.gs.util.GSUtil
import com.zero.support.core.AppContext

/**
 * The store channel this app came through (GSUtil.getChannel: the store that installed it, else
 * the app's own "main-sub" channel), as the plug-in side asks it through OuterDateProvider.
 */
class ChannelHelper private constructor() {

    private fun channel(): String {
        val context = AppContext.getApplication() ?: return ""
        return GSUtil.getChannel(context, context.packageName) ?: ""
    }

    /** Installed by the OPPO (HeyTap) store. */
    fun isOppoChannel(): Boolean {
        val channel = channel()
        return channel == "com.oppo.market" || channel == "com.heytap.market"
    }

    /** Installed by the Huawei store, whose channel removes the app-info entry. */
    fun isHuaweiRemoveAppInfo(): Boolean = channel() == "com.huawei.appmarket"

    companion object {
        private val instance = ChannelHelper()

        @JvmStatic
        fun getInstance(): ChannelHelper = instance
    }
}
