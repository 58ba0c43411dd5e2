package kl

import androidx.fragment.app.Fragment
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.publicnumber.WeixinJumper
import com.galtenor.kxqp.util.PopupHelper

/**
 * After a VIP purchase: the CDK/WeChat guide dialog configured for [configKey] (GSUtil.getWxConfig,
 * as PurchaseVipFragment's openCdkDialog); when none is configured or the page is gone, [fallback] runs.
 */
object PurchaseGuard {
    @JvmStatic
    fun requestCdkDialog(fragment: Fragment, configKey: String, currentPage: String, fallback: () -> Unit) {
        ThreadPool.io(Runnable {
            val context = fragment.context
            val config = if (context != null) GSUtil.getWxConfig(context, configKey) else null
            if (config != null && fragment.isAdded) {
                val info = PopupHelper.PopupInfo()
                info.currentPage = currentPage
                WeixinJumper.showAdThenLaunch(context, fragment.childFragmentManager, config, info)
            } else {
                fallback.invoke()
            }
        })
    }
}
