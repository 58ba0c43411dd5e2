/*
 * Handles one step of an interceptor chain and always returns a response with state 1. Along the
 * way it runs platform cleanup, stores the request's city id as the VPN region, and applies the
 * area-change rules. It then sends an in-process broadcast announcing the node change.
 */
package com.galtenor.kxqp.gs.intercept

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galtenor.kxqp.PlatSdk
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.StringUtils

object StateInterceptor : InterceptorChain.Interceptor2 {
    override fun intercept2(chain: InterceptorChain): InterceptorChain.Response2 {

        val currentThread = Thread.currentThread().toString()
        LogUtil2.i(
            "StateInterceptorV2",
            "NEW_GAME_ACC StateInterceptorV2/intercept() called with: thread = 【$currentThread】, request = 【${chain.request}】"
        )
        val request = chain.request
        val response = InterceptorChain.Response2.ResponseBuilder()
        // The state is fixed at 1 whatever the side effects below do.
        response.setState(1)

        PlatSdk.getInstance().cleanupAfterInit(request.context)
        GSUtil.setVpnAvailableRegionId(request.context, request.cityId)

        // Runs before the broadcast, so listeners see the refreshed IP and area-change flag
        // already applied.
        applyAreaChange(request)

        // The action is prefixed with the host app's own package name, and receivers must register
        // that exact string. The ip and port extras are added only when gameReginBean is non-null.
        val action = Intent(request.context.packageName + ".action.node.change")
        action.putExtra("pkg", request.pkgName)
        val ip = request.gameReginBean
        ip?.let {
            action.putExtra("ip", it.ip)
            action.putExtra("port", it.port)
        }
        LocalBroadcastManager.getInstance(request.context).sendBroadcast(action)
        return response.build()
    }

    /**
     * A blank pkgName skips both calls. isChangeArea=true with pkg "x" resets the game IP and then
     * records true; with false, only false is recorded for "x".
     */
    fun applyAreaChange(request: InterceptorChain.Request2) {
        Log.d("StateInterceptorV2", "NEW_GAME_ACC StateInterceptorV2 SWITCH_IP  ===  changeArea  ${request.isChangeArea}  pkg  ${request.pkgName}")
        if (request.isChangeArea) {
            if (!StringUtils.isEmpty(request.pkgName)) {
                GSUtil.resetRefreshGameIp(request.context, request.pkgName)
            }
        }
        if (!StringUtils.isEmpty(request.pkgName)) {
            GSUtil.setTestCrChangeForPrefix(request.context, request.pkgName, request.isChangeArea)
        }
    }
}
