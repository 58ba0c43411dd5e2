/*
 * Applies the request's region to the game. It switches the proxy process for the package,
 * publishes the region as the load target and saves the Shadowsocks config from the region's
 * outInfo. When the request or its region bean is missing, it only logs. Either way the chain
 * proceeds, and the response carries the region bean, or null, as its special config.
 */
package com.galtenor.kxqp.gs.intercept

import android.util.Log
import com.galtenor.kxqp.gs.bean.SwitchProxyRequest
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.NativeVpnHelper
import com.galtenor.kxqp.gs.util.ProcessManager
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms
import com.galtenor.kxqp.low.ProxyConfig

/**
 * 新游戏账号模块
 */
object GameProxyInterceptorV2 : InterceptorChain.Interceptor2 {
    override fun intercept2(controller: InterceptorChain?): InterceptorChain.Response2 {
        LogUtil2.d(
            "GameProxyInterceptorV2", "NEW_GAME_ACC GameProxyInterceptorV2/intercept "
        )
        val request = controller?.request
        val reginBean = request?.gameReginBean
        if (reginBean != null && request != null) {
            Log.i(
                "GameProxyInterceptorV2",
                "NEW_GAME_ACC GameProxyInterceptorV2/intercept()  ip:${reginBean.ip} port:${reginBean.port} killGoogleAffinity:${request.isKillGoogleAffinity} thread:${Thread.currentThread()} pkg:${request.pkgName}"
            )
            // The same local port string is passed to getProcessPid below, so the two values must
            // be changed together.
            val result = ProcessManager.switchProcess(
                SwitchProxyRequest.Builder().context(request.context)
                    .dAreaBean(request.loginAreaBean).downloadBean(request.downloadAreaBean)
                    .killGoogleAffinity(request.isKillGoogleAffinity).reginBean(reginBean)
                    .pkg(request.pkgName)
                    .localPort("11081").tempUseVip(request.isTempUseVip).build()
            )
            // loadTarget must be assigned before setLoadTarget reads it; its JSON is built from
            // the region bean.
            ProxyConfig.loadTarget = ProxyConfig.toOutInfoJson(reginBean)
            PlatSdkHelperOfLowGms.setLoadTarget(
                ProxyConfig.loadTarget, request.isKillGoogleAffinity
            )
            // The pid and the switch result are only logged and do not affect what this method
            // returns.
            val processPid =
                ProcessManager.getInstance().getProcessPid(request.context, "11081", request.pkgName)

            NativeVpnHelper.saveShadowsocksConfig(
                request.context, reginBean.outInfo
            )
            Log.e(
                "GameProxyInterceptorV2",
                "NEW_GAME_ACC GameProxyInterceptorV2/intercept() : processPid = 【$processPid】, result = 【$result】 proxyId:${request.cityId} killGoogleAffinity:${request.isKillGoogleAffinity} ip:${reginBean.ip} port: thread:${Thread.currentThread()} pkg:${request.pkgName}"
            )
        } else {
            Log.i(
                "GameProxyInterceptorV2",
                "NEW_GAME_ACC GameProxyInterceptorV2/intercept() not match proxyId:${request?.cityId} areaReallyId:${request?.cityLastReallyId} killGoogleAffinity:${request?.isKillGoogleAffinity} thread:${Thread.currentThread()} pkg:${request?.pkgName}"
            )
        }
        val result = 0
        LogUtil2.e(
            "GameProxyInterceptorV2",
            "NEW_GAME_ACC GameProxyInterceptorV2/ result=  $result "
        )
        // setSpecialConfigBean receives the region bean, so it is null when the request had no
        // region.
        return controller!!.proceed(request).toBuilder().setSpecialConfigBean(reginBean).build()
    }
}
