/*
 * Handles region and line switching for the header bar, and applies a selected region through
 * ProxyConfigHelper. switchRegion and switchRegionForPackage first reject a null bean or empty id.
 * They also reject a mainland-only region while a proxy is needed; in that case they fall back to
 * the optimal node instead. Otherwise they hand off to a private switcher. The switcher clears the
 * disconnect flag, posts message 24 when the region's ping state is false, runs the switch,
 * publishes a ProxyUiEvent on LiveDataBus and saves the position. switchCommonLine reads the
 * stored city list and either re-enables optimal selection or moves to a type-0 line of the same
 * area. All paths share the "sp_disconnectioin" and "auto_connect_optimal_proxy_v2" preference
 * flags.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import android.app.Activity
import android.os.Handler
import com.android.app.util.log.AppLogger
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.LiveDataBus
import com.galtenor.kxqp.gs.acl.ProxyUiEvent
import com.galtenor.kxqp.gs.bean.CityBean
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.helper.LeadVipStateHolder
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.home.presenter.HeaderBarController
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.JsonUtil
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil

/**
 * 地区切换助手类
 * 职责：处理地区切换与线路切换逻辑
 * 
 * @param activity 所在Activity
 * @param regionCallback 回调接口
 * @param handler 消息Handler
 */
class RegionSwitchHelper(
    private val activity: Activity,
    private val regionCallback: HeaderBarController,
    private val handler: Handler
) {
    
    companion object {
        private const val TAG = "ReginSwitchHelper"
    }
    
    /**
     * 切换指定区域
     * 
     * @param position 区域位置
     * @param bean 城市信息
     * @param checkRegin 是否检查海外地区
     * @param pkg 包名
     */
    fun switchRegion(position: Int, bean: CityBean?, checkRegin: Boolean, pkg: String = ""): Boolean {
        AppLogger.debug(TAG, " switchRelatedCommonNode bean:$bean position:$position")
        if (bean == null || StringUtils.isEmpty(bean.id)) {
            return false
        }
        
        // The flag defaults to true when never stored, so the region check below runs unless
        // something has saved false.
        val notNotice = SharedPrefsHelper.getInstance(activity, "sp_total_info").getBoolean("over_sea_no_notice_again", true)
        AppLogger.debug(TAG, "switchRegin:thread(" + Thread.currentThread() + ")  hytest position = " + position + ", reginId = " + bean.id + " checkRegin = " + checkRegin)
        
        // All five conditions must hold. For example, an id containing "cn" with out false,
        // checkRegin true and a proxy needed resets to the optimal node, shows the toast and
        // returns false without switching.
        if (notNotice && checkRegin && bean.id.contains("cn") && !bean.out && GSUtil.isNeedProxy(false)) {
            reselectOptimalNode()
            ToastUtil.show(activity, activity.getString(R.string.only_for_oversea))
            return false
        }
        
        // The result is true as soon as the switch is issued; the msg result of the proxy call is
        // not reflected here.
        switchProxyByRegion(bean, position, pkg)
        return true
    }
    
    /**
     * 针对包名切换指定区域
     * 
     * @param position 区域位置
     * @param bean 城市信息
     * @param checkRegin 是否检查海外地区
     * @param pkg 包名
     * @param checkDownNet 是否检查下载网络
     */
    fun switchRegionForPackage(
        position: Int,
        bean: CityBean?,
        checkRegin: Boolean,
        pkg: String,
        checkDownNet: Boolean
    ): Boolean {
        if (bean == null || StringUtils.isEmpty(bean.id)) {
            return false
        }
        
        val notNotice = SharedPrefsHelper.getInstance(activity, "sp_total_info").getBoolean("over_sea_no_notice_again", true)
        AppLogger.debug(TAG, "switchRegin:thread(" + Thread.currentThread() + ")  hytest position = " + position + ", reginId = " + bean.id + " checkRegin = " + checkRegin + " pkg = " + pkg)
        
        // Same guard as switchRegion, but the toast text is looked up by resource name through
        // ResourceUtil2.
        val needDoubleSwitch = notNotice && checkRegin && bean.id.contains("cn") && !bean.out && GSUtil.isNeedProxy(false)
        AppLogger.debug(TAG, "switchRegin: pkg:$pkg needSwitchOptimal:$needDoubleSwitch")
        
        if (needDoubleSwitch) {
            reselectOptimalNode()
            ToastUtil.show(activity, ResourceUtil2.getString(activity, "only_for_oversea"))
            return false
        }
        
        switchProxyForPackage(bean, position, pkg, checkDownNet)
        return true
    }
    
    /**
     * 切换到普通线路
     */
    fun switchCommonLine(): Boolean {
        AppLogger.debug(TAG, "switchCommonLine:$activity")
        // An empty string is read when nothing is stored; a null parse result is handled by the
        // check below.
        val json = SharedPrefsHelper.getInstance(activity, "sp_city_config").getString("sp_city_config", "")
        val cityBeans = JsonUtil.parseCityBeans(json, true)
        
        val currentVpnRegionIndex = GSUtil.getPreVpnRegionIndex(activity)
        val autoProxy = SharedPrefsHelper.getInstance(activity, "sp_proxy_delay_config").getBoolean("auto_connect_optimal_proxy_v2", true)
        val disconnect = SharedPrefsHelper.getInstance(activity, "sp_total_info").getBoolean("sp_disconnectioin", false)
        
        AppLogger.info(TAG, "switchCommonLine 状态$currentVpnRegionIndex:$autoProxy:$disconnect")
        
        var switched = false
        // Precondition for any change: the list exists, the stored index is within it, and the
        // user is not marked disconnected. Otherwise the result is false.
        if (cityBeans != null && currentVpnRegionIndex >= 0 && cityBeans.size > currentVpnRegionIndex 
            && !disconnect) {
            if (autoProxy) {
                reselectOptimalNode()
                AppLogger.info(TAG, "switchCommonLine 重选最优")
                switched = true
            } else {
                // Only a current region of type 1 is moved. With auto-optimal off, any other type
                // leaves switched false.
                if (cityBeans[currentVpnRegionIndex].type == 1) {
                    val count = cityBeans.size
                    var posOnlyCommon = -1
                    for (i in 0 until count) {
                        val region = cityBeans[i]
                        if (region.type == 0) {
                            // Regions are matched on the part before the first "_". For example, a
                            // current "jp_x" matches the first type-0 region whose id starts with
                            // "jp_"; the lowest index wins.
                            val regionId = region.id.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            val currentRegionId = cityBeans[currentVpnRegionIndex].id.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (regionId[0] == currentRegionId[0]) {
                                posOnlyCommon = i
                                break
                            }
                        }
                    }
                    if (posOnlyCommon != -1) {
                        val posOnlyCommon1 = posOnlyCommon
                        // The switch runs on a serial IO thread, so this method returns before it
                        // completes. The lambda calls switchRegion with checkRegin true, so that
                        // guard can still reject the target.
                        ThreadPool.ioAfterSerial({
                            AppLogger.info(TAG, "switchCommonLine 切换到普通")
                            val current = System.currentTimeMillis()
                            val searchId = SharedPrefsHelper.getInstance(activity, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "")
                            BiUploadHelper.getInstance().reportSwitchNode(
                                activity, "是", "发起切换", null,
                                null, 0, null, null, null, null, null
                            )
                            GSUtil.saveVpnRegionId(activity, posOnlyCommon1)
                            // Auto-optimal is turned off before switchRegion. If its guard fires,
                            // reselectOptimalNode sets the flag back to true.
                            SharedPrefsHelper.getInstance(activity, "sp_proxy_delay_config").putBoolean("auto_connect_optimal_proxy_v2", false)
                            switchRegion(posOnlyCommon1, cityBeans[posOnlyCommon1], true)
                            // The result info is read after the switch to fill the "结束切换" report.
                            // Elapsed milliseconds are truncated to Int.
                            val proxyInfo: SwitchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(cityBeans[posOnlyCommon1], null, 1)

                            BiUploadHelper.getInstance().reportSwitchNode(
                                activity, "是", "结束切换",
                                proxyInfo.isSucceed,
                                proxyInfo.failureReason,
                                (System.currentTimeMillis() - current).toInt(),
                                proxyInfo.nodeId,
                                proxyInfo.nodeArea,
                                proxyInfo.nodeType, proxyInfo.gameId, searchId
                            )
                        })
                    } else {
                        // No type-0 line shares the area prefix, so it falls back to optimal
                        // selection and still reports switched.
                        AppLogger.info(TAG, "switchCommonLine 切换到最优")
                        reselectOptimalNode()
                    }
                    switched = true
                }
            }
        }
        AppLogger.debug(TAG, "switchCommonLine: changed = $switched")
        return switched
    }
    
    /**
     * 重选最优节点
     */
    private fun reselectOptimalNode() {
        // Text updates are posted to the main thread, while the two preference writes below happen
        // at once on the calling thread.
        ThreadPool.mainThread {
            regionCallback.onBoostTextChanged(activity.getString(R.string.optimal_node))
            regionCallback.setAccelerateText(activity.getString(R.string.boost_regin))
        }
        // Clears the disconnect flag and re-enables auto-optimal. switchCommonLine reads both
        // flags to decide what to do.
        SharedPrefsHelper.getInstance(activity, "sp_total_info").putBoolean("sp_disconnectioin", false)
        SharedPrefsHelper.getInstance(activity, "sp_proxy_delay_config").putBoolean("auto_connect_optimal_proxy_v2", true)
    }
    
    /**
     * 根据区域切换代理
     */
    private fun switchProxyByRegion(bean: CityBean, position: Int, pkg: String) {
        SharedPrefsHelper.getInstance(activity, "sp_total_info").putBoolean("sp_disconnectioin", false)
        // When the ping state is false, message 24 is sent before switching, and the UI event is
        // told to dismiss its dialog via setDismissDialog(!noDelay).
        val noDelay = ProxyConfigHelper.getPingStateByRegion(bean.id)
        if (!noDelay) {
            handler.sendMessage(handler.obtainMessage(24))
        }
        
        // The A/B flag picks the proxy call. Only the app variant receives the bean's page info.
        val msg = if (AbTestConfig.isAppSwitchEnabled()) {
            ProxyConfigHelper.getInstance(activity).switchProxyWithApp(noDelay, bean.id, true, pkg, bean.cityBeanPageInfo)
        } else {
            ProxyConfigHelper.getInstance(activity).switchProxy(noDelay, bean.id, true, pkg)
        }
        
        // The proxy call's msg result is passed to the event through select, and a toast is always
        // requested here.
        val proxyUiEvent = ProxyUiEvent().setRegion(bean).select(activity, msg).setDismissDialog(!noDelay)
            .setToast(true)
        
        // The event is published only when showTypePosition is 0. The other work below runs
        // regardless.
        if (bean.showTypePosition == 0) {
            LiveDataBus.get().with<ProxyUiEvent>(ProxyUiEvent.eventKey, ProxyUiEvent::class.java).postValue(proxyUiEvent)
        }
        
        GSUtil.resetGoogleAccountIfNone()
        GSUtil.saveVpnRegionId(activity, position)
    }
    
    /**
     * 针对包名切换代理
     */
    private fun switchProxyForPackage(bean: CityBean, position: Int, pkg: String, checkDownNet: Boolean) {
        SharedPrefsHelper.getInstance(activity, "sp_total_info").putBoolean("sp_disconnectioin", false)
        val noDelay = ProxyConfigHelper.getPingStateByRegion(bean.id)
        if (!noDelay) {
            handler.sendMessage(handler.obtainMessage(24))
        }
        
        // For a foreground package, the third argument to switchProxyWithApp becomes false.
        val forground = GSUtil.isForegroundPkg(activity, pkg)
        AppLogger.debug(TAG, "switchProxy: forground = $forground, pkg = $pkg, " + "changeDownNet=$checkDownNet")
        val msg = ProxyConfigHelper.getInstance(activity).switchProxyWithApp(noDelay, bean.id, !forground, pkg, null)
        
        val proxyUiEvent = ProxyUiEvent().setRegion(bean).select(activity, msg).setDismissDialog(!noDelay)
            .setPkgName(pkg).setToast(!checkDownNet)
        LiveDataBus.get().with<ProxyUiEvent>(ProxyUiEvent.eventKey, ProxyUiEvent::class.java).postValue(proxyUiEvent)
        
        if (checkDownNet) {
            // A msg of 1 is treated as success, and the tip depends on the package's state in
            // LeadVipStateHolder. Any other value shows the failure text.
            if (msg == 1) {
                val isVipActivated = LeadVipStateHolder.getGameState(pkg)
                val tip = activity.getString(if (isVipActivated) R.string.down_use_local_net else R.string.down_use_accelerate_net)
                ToastUtil.show(activity, tip)
            } else {
                ToastUtil.show(activity, activity.getString(R.string.change_down_net_failed))
            }
        }
        
        GSUtil.resetGoogleAccountIfNone()
        GSUtil.saveVpnRegionId(activity, position)
    }
}
