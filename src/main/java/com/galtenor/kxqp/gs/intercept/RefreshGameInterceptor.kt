/*
 * Switches the game's own proxy process to the region already on the request when a node refresh
 * is asked for. If the refresh flag is off, the package is empty or there is no game region, it
 * only proceeds down the chain. Otherwise it never calls proceed. Instead it switches the process
 * on local port 11081, stores the region as the load target and as shadowsocks config, and then
 * reports and returns state 1.
 */
package com.galtenor.kxqp.gs.intercept

import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.gs.bean.SwitchProxyRequest
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.NativeVpnHelper
import com.galtenor.kxqp.gs.util.ProcessManager
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms
import com.galtenor.kxqp.low.ProxyConfig

/**
 * 刷新游戏
 */
object RefreshGameInterceptor : Interceptor2 {

    private const val TAG = "GameProxyInterceptorV2"

    override fun intercept2(chain: InterceptorChain?): Response2 {
        LogUtil2.d(
            "RefreshGameInterceptor",
            "SWITCH_IP NEW_GAME_ACC RefreshGameInterceptor/intercept "
        )
        val req = chain?.request
        // A null request reads as no refresh and takes the pass-through branch, where chain!!
        // still throws if the chain itself is null.
        val refreshNode = req?.isRefreshGameNode ?: false
        val gamePkg = req?.pkgName ?: ""
        val configBean = req?.gameReginBean
        LogUtil2.e(
            "RefreshGameInterceptor",
            "SWITCH_IP NEW_GAME_ACC RefreshGameInterceptor/intercept " +
                    "configBean $configBean   pkg  $gamePkg  refreshGameNode $refreshNode   req?.refreshGameNode? ${req?.isRefreshGameNode} "
        )

        return if (!refreshNode || TextUtils.isEmpty(gamePkg) || configBean == null) {
            // The downstream response is rebuilt through its builder without changes.
            chain!!.proceed(req).toBuilder().build()
        } else {
            // configBean is non-null only when req is, so this check always holds in this branch.
            if (req != null) {
                Log.i(TAG, "SWITCH_IP NEW_GAME_ACC RefreshGameInterceptor/intercept()  ip:${configBean.ip} port:${configBean.port}" +
                        " killGoogleAffinity:${req.isKillGoogleAffinity} thread:${Thread.currentThread()} pkg:${req.pkgName}")
                // result is only logged; the response state is 1 whether or not the switch worked.
                val result = ProcessManager.switchProcess(
                    SwitchProxyRequest.Builder()
                        .context(req.context).dAreaBean(req.loginAreaBean).downloadBean(req.downloadAreaBean)
                        .killGoogleAffinity(req.isKillGoogleAffinity).reginBean(configBean).pkg(req.pkgName)
                        .localPort("11081").tempUseVip(req.isTempUseVip)
                        .build()
                )
                // The same JSON load target is kept in ProxyConfig and handed to
                // PlatSdkHelperOfLowGms together with the kill flag.
                ProxyConfig.loadTarget = ProxyConfig.toOutInfoJson(configBean)
                PlatSdkHelperOfLowGms.setLoadTarget(ProxyConfig.loadTarget, req.isKillGoogleAffinity)
                // The pid is looked up with the same port and package used for the switch, and is
                // only logged.
                val processPid = ProcessManager.getInstance().getProcessPid(req.context, "11081", req.pkgName)
                val info = configBean.outInfo
                NativeVpnHelper.saveShadowsocksConfig(req.context, info)
                Log.e(
                    TAG,
                    "SWITCH_IP NEW_GAME_ACC RefreshGameInterceptor/intercept() : " +
                            "processPid = 【$processPid】, result = 【$result】 proxyId:${req.cityId} killGoogleAffinity:${req.isKillGoogleAffinity}" +
                            " ip:${configBean.ip} port: thread:${Thread.currentThread()} pkg:${req.pkgName}"
                )
            }
            val response = Response2.ResponseBuilder().setState(1).build()
            // chain is non-null here, since a null chain would have meant a null req and the
            // pass-through branch.
            BiProxyStartInterceptor.switchAndReport(chain, 1)
            response
        }
    }
}
