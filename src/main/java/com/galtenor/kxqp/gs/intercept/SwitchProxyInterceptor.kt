/*
 * Works as a launch interceptor that passes requests for the packages matched by PluginUtil
 * through unchanged. For every other package, it first refreshes area data from the request's
 * extras and pushes the app info to the view model. Both paths return whatever chain.proceed gives
 * back.
 */
package com.galtenor.kxqp.gs.intercept

import android.app.Activity
import android.util.Log
import com.galtenor.kxqp.gs.helper.LeadVipStateHolder
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2
import com.galtenor.kxqp.gs.util.JsonUtil
import com.galtenor.kxqp.gs.util.PluginUtil

object SwitchProxyInterceptor :Interceptor2<Interceptor2.Request2>{
    private const val TAG = "SwitchProxyInterceptorV2"
    override fun intercept3(chain: Interceptor2.Chain<Interceptor2.Request2>): Boolean {
        val request = chain.request()
        val appInfo = request.appInfo()
        Log.d(
            TAG,
            "SwitchProxyInterceptorV2/intercept() NEW_GAME_ACC  called with: thread = 【${Thread.currentThread()}】, appInfo = 【$appInfo】"
        )
        // A true result means this package skips the area update.
        val isNot = PluginUtil.isVendingOrPlayGames(appInfo.getAppPackageName())
        if (isNot) {
            return chain.proceed(request)
        }
        val cxt = request.context()
        //兼容 appExtra.xarea.data 情况
        updateProxyArea(request, cxt)
        return chain.proceed(request)
    }

    private fun updateProxyArea(request: Interceptor2.Request2, cxt: Activity) {
        val appInfo = request.appInfo()

        // The lead-VIP flag is set only when xArea parses to a non-null, valid download area.
        request.appExtra()?.let {
            JsonUtil.parseAppAreaBean(it.proxyArea)
            val downloadArea = JsonUtil.parseDownloadAreaBean(it.xArea)
            if (downloadArea != null && downloadArea.isValid) {
                LeadVipStateHolder.applyLeadVipFlag(appInfo.appPackageName)
            }
        }
        // Runs even when appExtra is null, so the view model always receives the current app info.
        request.viewModel().updateAppInfo(appInfo)
    }
}
