/*
 * Stops the chain when acceleration is off for the request's package; otherwise it passes the
 * request on unchanged. A package counts as off when AccNodeStore marks it as disabled or
 * GameAttributesHelper says it should not be accelerated, and an empty package is never off.
 */
package com.galtenor.kxqp.gs.intercept

import android.text.TextUtils
import com.galtenor.kxqp.gs.acc.AccNodeStore
import com.galtenor.kxqp.gs.game.GameAttributesHelper
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2
import com.galtenor.kxqp.gs.util.LogUtil2

/**
 * 刷新网络信息
 */
object RefreshConnectInterceptor : Interceptor2 {

    private const val TAG = "RefreshConnectInterceptorV2"

    override fun intercept2(chain: InterceptorChain?): Response2 {
        val req = chain!!.request
        val requestBuilder = req.toBuilder()
        val pkg = chain.getRequest()?.pkgName
        var isDis = false
        if (!TextUtils.isEmpty(pkg)) {
            isDis = AccNodeStore.isDisAccGame(pkg) || !GameAttributesHelper.getInstance().isAccelerate2(req.context, pkg)
        }
        LogUtil2.d(TAG, "NEW_GAME_ACC RefreshConnectInterceptorV2/intercept pkg=$pkg,  disAcc =$isDis")
        if (!isDis) {
            return chain.proceed(requestBuilder.build())
        }
        // In the off case it reports state -2 before returning the same state, and later
        // interceptors never run.
        BiProxyStartInterceptor.switchAndReport(chain, -2)
        return Response2.ResponseBuilder().setState(-2).build()
    }
}
