/*
 * Reports the end of a node switch to analytics on an IO thread, and the chain continues without
 * waiting for it. The outcome comes either from a result the caller passes to switchAndReport or,
 * by default, from a live proxy connectivity check. The elapsed time is measured from the
 * request's createTime.
 */
package com.galtenor.kxqp.gs.intercept

import com.galtenor.kxqp.gs.acc.AccNodeStore
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.ProcessManager
import com.galtenor.kxqp.gs.util.StringUtils
import com.zero.support.core.AppContext

/**
 * 新游戏账号路线切换bi埋点
 */
object BiProxyStartInterceptor : InterceptorChain.Interceptor2 {
    override fun intercept2(controller: InterceptorChain?): InterceptorChain.Response2 {
        LogUtil2.d(
            "BiProxyStartInterceptor",
            "NEW_GAME_ACC BiProxyStartInterceptor/intercept "
        )
        val request = controller?.request
        // The report is only queued here and proceed runs right away, so reporting and the rest of
        // the chain run concurrently.
        switchAndReport(controller)
        return controller!!.proceed(request).toBuilder().build()
    }

    fun switchAndReport(
        controller: InterceptorChain?, result: Int? = Int.MIN_VALUE
    ) {
        val request = controller?.request
        ThreadPool.io {
            val startSwitchTime = request?.createTime
            val pkg = request?.pkgName

            if (!StringUtils.isEmpty(pkg)) {
                val lastNode = request?.oldNode ?: ""
                val reginBean = request?.gameReginBean
                val nodeLevel = reginBean?.ipAndPort
                val areaLevel = reginBean?.name
                val nodeArea = reginBean?.region

                val levelIsChanged = if (AccNodeStore.instance.isPkgUnset(pkg)) "是" else "否"
                val pageInfo = request?.myPage
                // This stays failure whenever a result is passed in; only the connectivity path
                // can set it to success.
                var replaceResult = "失败"
                // 未传入结果时，以代理是否连通作为结果
                val replaceReason = if (result != Int.MIN_VALUE) {
                    result
                } else {
                    // The connectivity test runs on the IO thread; connected maps to reason code 1
                    // and not connected maps to 0.
                    val connected = ProcessManager.canConnectProxy(
                        AppContext.getApplication(), pkg
                    )
                    if (connected) {
                        replaceResult = "成功"
                    }
                    if (connected) 1 else 0
                }
                // ProxyConfigHelper turns the reason code into the reported message.
                val replaceReasonMsg = ProxyConfigHelper.getFailureMsg(replaceReason!!)
                // Duration is the current time minus createTime in milliseconds, cast to Int; for
                // example, a request created 850 ms ago reports 850. createTime must be non-null.
                BiUploadHelper.getInstance().reportStartSwitchNodeFull(
                    AppContext.getApplication(),
                    pageInfo?.current_page,
                    pageInfo?.dialog_name,
                    pageInfo?.expose_banner_area?.get(if (reginBean?.isVip() == true) 0 else 1),
                    areaLevel,
                    levelIsChanged,
                    "结束切换",
                    replaceResult,
                    replaceReasonMsg,
                    (System.currentTimeMillis() - startSwitchTime!!).toInt(),
                    nodeLevel,
                    nodeArea,
                    if (reginBean?.isVip() == true) "高速" else "普通",
                    pkg,
                    lastNode
                )
            }
        }
    }
}
