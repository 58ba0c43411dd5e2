/*
 * Reports the start of a node switch to analytics. It then passes the request on with the
 * package's previously bound node recorded as oldNode. Nothing is reported when the package name
 * is empty or the request has no region bean, but the chain still proceeds.
 */
package com.galtenor.kxqp.gs.intercept

import com.galtenor.kxqp.gs.acc.AccNodeStore
import com.galtenor.kxqp.gs.bean.ReginBean
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.zero.support.core.AppContext

/**
 * 新游戏账号路线切换bi埋点
 */
object BiProxyRestartInterceptor : InterceptorChain.Interceptor2 {
    override fun intercept2(controller: InterceptorChain?): InterceptorChain.Response2 {
        LogUtil2.d(
            "BiProxyStartInterceptor",
            "NEW_GAME_ACC BiProxyStartInterceptor/intercept "
        )
        var request = controller?.request

        val pkg: String? = request?.pkgName
        val reginBean: ReginBean? = request?.gameReginBean

        if (!StringUtils.isEmpty(pkg) && reginBean != null) {
            var lastNode = ""
            if (StringUtils.isEmpty(pkg)) {
                val outerIdSp = SharedPrefsHelper.open(
                    AppContext.getApplication(), "sp_config_vpn_regin_id"
                )
                lastNode = outerIdSp.getString(
                    "sp_key_config_vpn_ip_and_port", ""
                )
            } else {
                val sharedPreferences = SharedPrefsHelper.open(
                    AppContext.getApplication(), "last_app_bind_proxy"
                )
                // The last node is read from the last_app_bind_proxy preferences, keyed by package
                // name, and is empty when none was saved.
                lastNode = sharedPreferences.getString(pkg, "")
            }
            val currentReginBean = request?.gameReginBean
            val nodeLevel = currentReginBean?.ipAndPort
            val areaLevel = currentReginBean?.name
            val nodeArea = currentReginBean?.region
            // Reported as yes when AccNodeStore has no node set for this package, otherwise no.
            val levelIsChanged = if (AccNodeStore.instance.isPkgUnset(pkg)) "是" else "否"
            // The rebuilt request, not the original one, is what proceed receives. Later
            // interceptors can therefore read oldNode, which BiProxyStartInterceptor reports as
            // the previous node.
            request = request?.toBuilder()?.setOldNode(lastNode)?.build()
            val pageInfo = request?.myPage
            // The banner area uses list index 0 for a VIP region and index 1 otherwise, so with
            // the CityBeanPageInfo lists a VIP node reports the high-speed area. This start event
            // sends no result, no reason and a duration of 0.
            BiUploadHelper.getInstance().reportStartSwitchNodeFull(
                AppContext.getApplication(),
                pageInfo?.current_page,
                pageInfo?.dialog_name,
                pageInfo?.expose_banner_area?.get(if (currentReginBean?.isVip() == true) 0 else 1),
                areaLevel,
                levelIsChanged,
                "发起切换",
                null,
                null,
                0,
                nodeLevel,
                nodeArea,
                if (currentReginBean?.isVip() == true) "高速" else "普通",
                pkg,
                lastNode
            )
        }
        // controller must be non-null here, even though it is read with safe calls above.
        return controller!!.proceed(request).toBuilder().build()
    }
}
