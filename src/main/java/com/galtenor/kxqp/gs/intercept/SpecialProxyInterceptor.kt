/*
 * Points the gp (special) proxy process at the request's special region before the rest of the
 * chain runs. A region with an ip whose region is "cn" is refused through forbiddenCnProxy. Any
 * other region with an ip starts the process on local port 11080 with the special login and
 * download areas, and it is stored as the ploy target. Without a region or ip nothing is switched,
 * and in every case the chain proceeds with the request and the special region is attached to the
 * response.
 */
package com.galtenor.kxqp.gs.intercept

import android.text.TextUtils
import com.galtenor.kxqp.gs.bean.SwitchProxyRequest
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.ProcessManager
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms
import com.galtenor.kxqp.low.ProxyConfig
import com.galtenor.kxqp.repository.AppRepository

/**
 * 配置特殊代理
 */
object SpecialProxyInterceptor : Interceptor2 {

    private const val TAG = "SpecialProxyInterceptorV2"

    override fun intercept2(chain: InterceptorChain?): Response2 {
        val req = chain!!.request
        val gpRegion = req.specialReginBean
        val requestBuilder = req.toBuilder()
        val gamePkg = req.pkgName
        //应用不在仓库中时使用空包名
        val isInstalled = AppRepository.getInstance(req.context).getAppByPackage(gamePkg) != null
        val checkId = if (!isInstalled) "" else gamePkg
        val result = if (gpRegion != null && !TextUtils.isEmpty(gpRegion.ip)) {
            // TextUtils.equals is exact and case-sensitive, so a region of "CN" takes the switch
            // path.
            if (TextUtils.equals("cn", gpRegion.region)) {
                ProcessManager.forbiddenCnProxy(req.context) //禁止中国代理
                false
            } else {
                // killOnlyGp is passed here but not in the game-side switch, and checkId may be
                // the empty package.
                val result = ProcessManager.switchProcess(SwitchProxyRequest.Builder()
                    .context(req.context).killGoogleAffinity(req.isKillGoogleAffinity)
                    .reginBean(gpRegion).dAreaBean(req.specialLoginAreaBean)
                    .downloadBean(req.specialDownloadAreaBean).localPort("11080")
                    .killOnlyGp(req.isKillOnlyGp).pkg(checkId).tempUseVip(req.isTempUseVip)
                    .build()
                )
                ProxyConfig.ployTarget = ProxyConfig.toOutInfoJson(gpRegion)
                PlatSdkHelperOfLowGms.setPloyTarget(ProxyConfig.ployTarget, req.isKillGoogleAffinity)
                // The pid is looked up by port alone, without a package, and is only logged.
                val processPid2 = ProcessManager.getInstance().getProcessPidByPort(req.context, "11080")
                LogUtil2.e(TAG, "NEW_GAME_ACC SpecialProxyInterceptorV2/intercept() : processPid = 【$processPid2】, result = 【$result】 gpRegion = $gpRegion")
                LogUtil2.i(
                    TAG, "NEW_GAME_ACC SpecialProxyInterceptorV2/intercept() areaId:${req.cityId} ip:${gpRegion.ip}" +
                            " port:${gpRegion.port} killGoogleAffinity:${req.isKillGoogleAffinity} processPid:$processPid2 " +
                            "result:$result thread:${Thread.currentThread()} killgp:${req.isKillOnlyGp} pkg:${req.pkgName}"
                )
                result
            }
        } else false
        // result is only logged and does not change the response.
        LogUtil2.e(TAG, "NEW_GAME_ACC SpecialProxyInterceptorV2/intercept result= $result")
        // proceed runs even when the switch failed or was refused.
        return chain.proceed(req).toBuilder().setSpecialConfigBean(gpRegion).build()
    }

}
