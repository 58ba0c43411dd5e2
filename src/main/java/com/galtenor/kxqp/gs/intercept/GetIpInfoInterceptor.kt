/*
 * Fills the proxy request with the region nodes it needs and then passes it down the interceptor
 * chain. intercept2 picks one of two builders by whether the request carries a package name.
 * Without one, the default node from AccNodeStore is used. With one, a selected or default city
 * for that package is resolved and a game node is created from it. Both builders copy up into an
 * empty pwd, stamp id, name and vip type on the region beans in place, and set the special (gp)
 * login and download areas through findLoginArea and findDownloadArea.
 */
package com.galtenor.kxqp.gs.intercept

import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.gs.acc.AccGameNode
import com.galtenor.kxqp.gs.acc.AccNodeStore
import com.galtenor.kxqp.gs.bean.DownloadAreaBean
import com.galtenor.kxqp.gs.bean.LoginAreaBean
import com.galtenor.kxqp.gs.bean.ReginBean
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Request2
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2
import com.galtenor.kxqp.gs.util.LogUtil2

/**
 * 获取ip信息
 */
object GetIpInfoInterceptor : Interceptor2 {

    private const val TAG = "GetIpInfoInterceptorV2"

    /**
     * Changes to the request happen only through its builder, and the rebuilt request, not the
     * original, is what proceed passes on.
     */
    override fun intercept2(chain: InterceptorChain?): Response2 {
        LogUtil2.e(TAG, "NEW_GAME_ACC GetIpInfoInterceptorV2/intercept")
        // The next line dereferences chain with !!, so a null chain throws there; these safe calls
        // only cover a null request.
        val pkgName = chain?.getRequest()?.pkgName
        val requestBuilder = chain!!.request.toBuilder()
        // An empty or null package takes the store-launch path, where only the default node is
        // used.
        if (TextUtils.isEmpty(pkgName)) {
            buildGpRequest(requestBuilder)
        } else {
            // pkgName is non-empty in this branch, so the !! cannot fail.
            buildGameRequest(requestBuilder, pkgName!!)
        }
        return chain.proceed(requestBuilder.build())
    }

    /**
     * 商店直接启动的时候
     */
    fun buildGpRequest(requestBuilder: Request2.RequestBuilder2) {
        LogUtil2.e(TAG, "NEW_GAME_ACC GetIpInfoInterceptorV2/buildGpRequest")
        // The default node supplies both the game region and the gp node list; no node is created
        // for a package on this path.
        val selectConfig = AccNodeStore.getDefaultGameNode()
        var gameRegin: ReginBean? = selectConfig.gameNode
        var gpRegin: ReginBean? = null
        val gpNodeList = selectConfig.gpNodeList
        // Only the first gp node is used; with a null or empty list gpRegin stays null and the
        // game region's pwd and vip type are left untouched.
        if (gpNodeList != null && gpNodeList.size > 0) {
            val gpNode = gpNodeList[0]
            gpRegin = gpNode?.node
            // A missing country gives vip type 0.
            val vipType = gpNode?.country?.type ?: 0
            // The game region gets the gp node's vip type only when its pwd was empty and had to
            // be filled from up; otherwise its vip type is kept as it was.
            if (TextUtils.isEmpty(gameRegin?.pwd)) {
                gameRegin?.pwd = gameRegin?.up
                gameRegin?.setVipType(vipType)
            }
            if (TextUtils.isEmpty(gpRegin?.pwd)) {
                gpRegin?.pwd = gpRegin?.up
            }
            gpRegin?.region = gpNode?.country?.region
            gpRegin?.setVipType(gpNode?.country?.type ?: 0)
            gpRegin?.name = gpNode?.country?.name
            // Example: country region "us" with type 1 gives id "us_1"; with a null country,
            // string concatenation gives "null_0".
            gpRegin?.id = gpNode?.country?.region + "_" + vipType
            LogUtil2.e(TAG, "NEW_GAME_ACC GetIpInfoInterceptorV2/buildGpRequest ###  country = " + gpNode?.country + " ")
        }
        LogUtil2.e(TAG, "NEW_GAME_ACC GetIpInfoInterceptorV2/buildGpRequest uploadStartSwitchNodeEvent ### gameRegion =" + gameRegin + " ")
        LogUtil2.e(TAG, "NEW_GAME_ACC GetIpInfoInterceptorV2/buildGpRequest ### gpRegion = " + gpRegin)
        // Both lookups read the same first gp node that was just edited in place.
        val gpLoginRegin = findLoginArea(selectConfig)
        val gpDownloadRegin = findDownloadArea(selectConfig)
        Log.d(TAG, "buildGpRequest: gpLoginRegin=$gpLoginRegin,gpDownloadRegin=$gpDownloadRegin")
        // Only the game and special beans are set here; the plain login and download areas are not
        // touched on this path.
        requestBuilder.setGameReginBean(gameRegin).setSpecialReginBean(gpRegin)
            .setSpecialLoginAreaBean(gpLoginRegin).setSpecialDownloadAreaBean(gpDownloadRegin)
    }

    /**
     * 游戏打开的时候
     */
    fun buildGameRequest(requestBuilder: Request2.RequestBuilder2, pkg: String) {
        // A city chosen for the package comes first; otherwise the country matched to the package
        // supplies its default city, and if both are null nothing is set on the builder.
        var cityBean = AccNodeStore.getSelectedCity(pkg)
        if (cityBean == null) {
            val matchCountryBean = AccNodeStore.getCountry(pkg)
            cityBean = matchCountryBean?.getDefaultBean()
        }
        LogUtil2.e(TAG, "NEW_GAME_ACC GetIpInfoInterceptorV2/buildGameRequest select city ==  $cityBean")
        // A city without a region also leaves the request unchanged, because createGameNode needs
        // the region.
        if (cityBean != null && !TextUtils.isEmpty(cityBean.region)) {
            val isVip = cityBean.type
            LogUtil2.e(
                TAG, "NEW_GAME_ACC GetIpInfoInterceptorV2/buildGameRequest pkg = " + pkg + ", region = " +
                    cityBean.region + "  isVip = " + isVip
            )
            //生成加速配置
            val selectConfig = AccNodeStore.createGameNode(pkg, cityBean.region!!, isVip.toString())

            var gameRegin: ReginBean? = selectConfig.gameNode
            var loginRegin = selectConfig.loginNode
            var downRegin = selectConfig.downNode
            gameRegin?.region = cityBean.region
            if (gameRegin != null && TextUtils.isEmpty(gameRegin.pwd)) {
                gameRegin.pwd = gameRegin.up
            }
            if (loginRegin != null && TextUtils.isEmpty(loginRegin.pwd)) {
                loginRegin.pwd = loginRegin.up
            }
            // Example: city region "jp" with type 2 gives id "jp_2".
            gameRegin?.id = cityBean.region + "_" + cityBean.type
            gameRegin?.name = cityBean.name
            val vipType = cityBean.type
            gameRegin?.setVipType(vipType)
            var gpRegin: ReginBean? = null
            val gpNodeList = selectConfig.gpNodeList
            // As on the store path, only the first gp node is taken, but its id uses the city's
            // type instead of the country's, and its name is the country region instead of the
            // country name.
            if (gpNodeList != null && gpNodeList.size > 0) {
                val gpNode = gpNodeList[0]
                gpRegin = gpNode?.node
                gpRegin?.id = gpNode?.country?.region + "_" + cityBean.type
                gpRegin?.name = gpNode?.country?.region
                if (TextUtils.isEmpty(gpRegin?.pwd)) {
                    gpRegin?.pwd = gpRegin?.up
                }
            }
            LogUtil2.e(TAG, "NEW_GAME_ACC GetIpInfoInterceptorV2/buildGameRequest uploadStartSwitchNodeEvent ### gameRegion =" + gameRegin + " ")
            LogUtil2.e(TAG, "NEW_GAME_ACC GetIpInfoInterceptorV2/buildGameRequest ### gpRegion = " + gpRegin)
            LogUtil2.e(
                TAG,
                "NEW_GAME_ACC GetIpInfoInterceptorV2/buildGameRequest ###  country = " + (if (gpNodeList != null && gpNodeList.size > 0) gpNodeList[0]?.country else "")
            )

            LogUtil2.e(
                TAG,
                "NEW_GAME_ACC GetIpInfoInterceptorV2/buildGameRequest " +
                    "### loginRegion=" + loginRegin?.toLoginAreaBean() + ", downloadRegion=" + downRegin?.toDownloadAreaBean() + " "
            )
            val gpLoginRegin = findLoginArea(selectConfig)
            val gpDownloadRegin = findDownloadArea(selectConfig)
            Log.d(TAG, "buildGameRequest: gpLoginRegin=$gpLoginRegin,gpDownloadRegin=$gpDownloadRegin")
            // Unlike the store path, this also sets the plain download and login areas, converted
            // from the created node's beans; a null node bean gives null.
            requestBuilder.setGameReginBean(gameRegin)
                .setDownloadAreaBean(downRegin?.toDownloadAreaBean())
                .setLoginAreaBean(loginRegin?.toLoginAreaBean())
                .setSpecialReginBean(gpRegin)
                .setSpecialLoginAreaBean(gpLoginRegin)
                .setSpecialDownloadAreaBean(gpDownloadRegin)
        }
    }

    /**
     * 查找可用的gp登陆区域
     */
    private fun findLoginArea(selectConfigBean: AccGameNode): LoginAreaBean? {
        // A null or empty list yields null.
        val gpNode = selectConfigBean.gpNodeList?.firstOrNull()
        // The node's own login area counts only if it converts to a non-null bean whose isValid
        // returns true.
        var selectLoginRegin = gpNode?.gpLoginNode?.toLoginAreaBean()
        // 节点自身的登陆区域不可用时，改用默认的gp区域
        if (!(selectLoginRegin != null && selectLoginRegin.isValid()) && gpNode != null && gpNode.ignorePublicGpLogin == 0) {
            // The public fallback is used only when a first gp node exists and its
            // ignorePublicGpLogin is 0, and the fallback itself is not checked with isValid.
            selectLoginRegin = selectConfigBean.publicGpAclNode?.gpLoginNodePub?.toLoginAreaBean()
        }
        return selectLoginRegin
    }

    /**
     * 查找可用的gp下载区域
     */
    private fun findDownloadArea(selectConfigBean: AccGameNode): DownloadAreaBean? {
        // With a null or empty list gpNode is null, so the result is null whatever the public node
        // holds.
        val gpNode = selectConfigBean.gpNodeList?.firstOrNull()
        var selectDownLoadRegin = gpNode?.gpDownNode?.toDownloadAreaBean()
        // 节点自身的下载区域不可用时，改用默认的gp区域
        if (!(selectDownLoadRegin != null && selectDownLoadRegin.isValid()) && gpNode != null && gpNode.ignorePublicGpDown == 0) {
            // As for login, this fallback needs ignorePublicGpDown to be 0 and is returned without
            // an isValid check.
            selectDownLoadRegin = selectConfigBean.publicGpAclNode?.gpDownNodePub?.toDownloadAreaBean()
        }
        return selectDownLoadRegin
    }
}
