/*
 * Handles a user's choice of node from the node-switch list, through three entry points: a global
 * one, a per-package one that carries page info, and a per-app one. Each entry point first applies
 * the flow/VIP gate, then branches on the chosen bean. "noconnection" disconnects, a concrete node
 * goes through RegionSwitchHelper, and "optimal" or show-only nodes update the header and switch
 * the proxy on a background thread. SwitchStateHolder (last server, region, timestamp and selected
 * city) and the "sp_total_info" preferences are shared between the UI-thread entry points and
 * their background tasks. uploadNodeSwitchStart reports the start and end of each switch, and the
 * end report uses the timestamp recorded at entry to compute the duration.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.LiveDataBus
import com.galtenor.kxqp.bean.OpenVipContentBean
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.acc.AccNodeStore
import com.galtenor.kxqp.gs.acl.ProxyUiEvent
import com.galtenor.kxqp.gs.intercept.CityBeanPageInfo
import com.galtenor.kxqp.gs.bean.CityBean
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.helper.LeadVipStateHolder
import com.galtenor.kxqp.gs.launch.StartConsumer
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo
import com.galtenor.kxqp.gs.ui.home.presenter.HeaderBarController
import com.galtenor.kxqp.gs.util.FlowManager
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StatisticsManager2
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil
import com.android.app.util.log.AppLogger
import com.zero.support.core.AppContext

/**
 * 节点切换 Helper —— 处理节点列表中选择的加速节点（区域）的切换
 */
class NodeSwitchHelper(
    private val context: Context,
    private val switchWrapper: HeaderBarController,
    private val reginSwitchHelper: RegionSwitchHelper
) {

    /**
     * Global switch entry point; the work is done only when the group/hide gate or the flow-tips
     * check lets it through, otherwise nothing happens.
     */
    fun switchCity(position: Int, bean: CityBean, vipContent: OpenVipContentBean? = null) {
        // Type 1 beans are the high-speed nodes, matching the "高速" label that
        // uploadNodeSwitchStart gives them.
        if (bean.type == 1) {
            StatisticsManager2.getInstance().recordEvent(context, 150000, 3, "点击VIP高速游戏路线区域内的节点")
        }
        // Short-circuits: a group 2 / hide 2 bean skips the flow check entirely, while for any
        // other bean the switch proceeds only when showFlowRunOutTipsWithBean returns false.
        if ((bean.group == 2 && bean.hide == 2) || !FlowManager.getInstance().showFlowRunOutTipsWithBean(context, bean.type, vipContent)) {
            // lastServer is null here because this path is not tied to a package;
            // switchCityWithApp stores the package instead.
            SwitchStateHolder.lastServer = null
            SwitchStateHolder.lastRegion = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "")
            // This timestamp is the starting point for the elapsed time that runSwitchProxy
            // reports at the end of the switch.
            SwitchStateHolder.lastTimestamp = System.currentTimeMillis()
            uploadNodeSwitchStart(bean, 1, "点击按钮", null, null, 0, null, null)
            var showOnlyCity = false
            AppLogger.d("AccelerateNodeSwitch", "city position:$position")
            // A hide value of 2 marks a show-only city, which is handled in the same branch as
            // "optimal" rather than as a concrete node.
            showOnlyCity = bean.hide == 2
            val isDisconnection = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false)
            // Captured before the preference is reset to false a few lines later, so the
            // background task still sees whether the accelerator was disconnected when the user
            // clicked.
            val wasDisconnected = isDisconnection
            if (bean.id == "noconnection") {
                LeadVipStateHolder.leadVipFlag = true
                // The bean, position and captured flag are passed in rather than re-read later,
                // because prefs may have changed by the time the task runs.
                ThreadPool.ioAfterSerial {
                    finishDisconnect(this@NodeSwitchHelper, wasDisconnected)
                }
            } else if (bean.id != "optimal" && !showOnlyCity) {
                ThreadPool.ioAfterSerial {
                    runSelectedSwitch(bean, position, this@NodeSwitchHelper, wasDisconnected)
                }
            } else {
                // The show-only case stores the list position as the show-only index and toasts
                // success immediately; plain optimal clears the index with -1.
                if (showOnlyCity) {
                    GSUtil.saveVpnRegionIdShowOnly(context, position)
                    val toast = String.format(context.getString(R.string.boost_success), bean.name)
                    ToastUtil.show(context, toast)
                } else {
                    GSUtil.saveVpnRegionIdShowOnly(context, -1)
                }
                switchWrapper.onBoostTextChanged(bean.name)
                switchWrapper.setAccelerateText(context.getString(R.string.boost_regin))
                // Clearing the disconnection flag and enabling auto-optimal here, on the UI
                // thread, happens before runSwitchProxy starts on the IO pool.
                SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_disconnectioin", false)
                GSUtil.setAutoConnectOptimalProxy(context, true)
                StatisticsManager2.getInstance().onSwitchStart(context)
                val ui = ProxyUiEvent()
                ui.region = bean
                ui.dialogShown = true
                // ProxyUiEvent with dialogShown set is posted through LiveDataBus so observers can
                // react to the new region before the proxy switch finishes.
                LiveDataBus.getInstance().get(ProxyUiEvent.eventKey, ProxyUiEvent::class.java).postValue(ui)
                ThreadPool.io {
                    runSwitchProxy(bean, wasDisconnected, this@NodeSwitchHelper)
                }
            }
            return
        }
    }

    /**
     * Per-package entry point that also records the page the selection came from; a null bean is
     * ignored.
     */
    fun switchCityWithPage(position: Int, bean: CityBean?, vipContent: OpenVipContentBean?, pkgName: String?, myPage: CityBeanPageInfo) {
        if (bean == null) {
            return
        }
        // The sense differs from switchCity: here only VIP-type beans are checked, and a true
        // result (tips shown) aborts.
        if (bean.isVipType && FlowManager.getInstance().showFlowRunOutTipsWithBean(context, bean.type, vipContent)) {
            return
        }
        var pkg = pkgName
        // With no package passed, the package currently selected in GameOrderRepo is used.
        if (StringUtils.isEmpty(pkg)) {
            pkg = GameOrderRepo.selectPkg
        }
        // Page info is attached to the bean before any branch, so the background tasks and reports
        // see it.
        bean.cityBeanPageInfo = myPage
        if (bean.type == 1) {
            StatisticsManager2.getInstance().recordEvent(context, 150000, 3, "点击VIP高速游戏路线区域内的节点")
        }
        // In this variant the disconnected state comes from AccNodeStore, keyed by the package.
        val disconnected = AccNodeStore.isDisAccGame(pkg)
        if (bean.id == "noconnection") {
            LeadVipStateHolder.leadVipFlag = true
            ThreadPool.ioAfterSerial {
                finishDisconnectPkg(this@NodeSwitchHelper, pkg, disconnected)
            }
        } else if (bean.id == "optimal") {
            switchWrapper.onBoostTextChanged(bean.name)
            switchWrapper.setAccelerateText(context.getString(R.string.boost_regin))
            val ui = ProxyUiEvent()
            ui.region = bean
            ui.dialogShown = true
            LiveDataBus.getInstance().get(ProxyUiEvent.eventKey, ProxyUiEvent::class.java).postValue(ui)
            ThreadPool.io {
                runAccGameProxy(this@NodeSwitchHelper, disconnected, pkg, myPage)
            }
        } else {
            // A concrete node needs a package, so an empty pkg (even after the GameOrderRepo
            // fallback) silently drops the request.
            if (StringUtils.isEmpty(pkg)) return
            ThreadPool.ioAfterSerial {
                runSelectedSwitchPkg(pkg, bean, position, this@NodeSwitchHelper)
            }
        }
    }

    /**
     * Per-app switch entry point; showToast is forwarded to whichever background task performs the
     * switch.
     */
    fun switchCityWithApp(position: Int, bean: CityBean?, pkg: String, showToast: Boolean) {
        if (bean == null) {
            return
        }
        if ((bean.group == 2 && bean.hide == 2) || !FlowManager.getInstance().showFlowRunOutTipsBasic(context, bean.type)) {
            // Unlike switchCity, the package is recorded as lastServer.
            SwitchStateHolder.lastServer = pkg
            SwitchStateHolder.lastRegion = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "")
            SwitchStateHolder.lastTimestamp = System.currentTimeMillis()
            uploadNodeSwitchStart(bean, 1, "点击按钮", null, null, 0, null, null)
            val showOnlyCity = bean.hide == 2
            val isDisconnectionBool = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false)
            AppLogger.d("AccelerateNodeSwitch", "SWITCH_IP onProxyRadioCheckedWithApp city position:$position pkg:$pkg, bean  $bean,  showOnlyCity $showOnlyCity")
            if (bean.id == "noconnection") {
                ThreadPool.ioAfterSerial {
                    finishDisconnectWithApp(this@NodeSwitchHelper, pkg, isDisconnectionBool)
                }
            } else if (bean.id != "optimal" && !showOnlyCity) {
                ThreadPool.ioAfterSerial {
                    runSelectedSwitchWithApp(bean, pkg, this@NodeSwitchHelper, position, showToast, isDisconnectionBool)
                }
            } else {
                val cityName = bean.name
                // Snapshot of the show-only index taken before it is overwritten below, so
                // runSwitchProxyWithApp can put it back after the per-app switch.
                val preRegionIndex = GSUtil.getPreVpnRegionIndexShowOnly(context)
                if (showOnlyCity) {
                    GSUtil.saveVpnRegionIdShowOnly(context, position)
                    val toast = java.lang.String.format(context.getString(R.string.boost_success), cityName)
                    ToastUtil.show(context, toast)
                } else {
                    GSUtil.saveVpnRegionIdShowOnly(context, -1)
                }
                val wasOptimal = GSUtil.isAutoConnectOptimalProxy(context)
                val isDisconnection = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false)
                Log.e("AccelerateNodeSwitch", "onProxyRadioCheckedWithApp: setReginText $cityName")
                // The header text is changed only for the global case (empty pkg), so a per-app
                // switch leaves the main header alone.
                if (TextUtils.isEmpty(pkg)) {
                    switchWrapper.onBoostTextChanged(cityName)
                    switchWrapper.setAccelerateText(context.getString(R.string.boost_regin))
                }
                SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_disconnectioin", false)
                GSUtil.setAutoConnectOptimalProxy(context, true)
                StatisticsManager2.getInstance().onSwitchStart(context)
                ThreadPool.io {
                    runSwitchProxyWithApp(bean, pkg, isDisconnectionBool, this@NodeSwitchHelper, preRegionIndex, isDisconnection, wasOptimal, showToast)
                }
            }
            return
        }
    }

    /**
     * Disconnects globally with a null package and clears the auto-disconnection, auto-optimal and
     * show-only settings.
     */
    private fun finishDisconnect(helper: NodeSwitchHelper, disconnected: Boolean) {
        StartConsumer.disconnectAccelerator(helper.context, null)
        SharedPrefsHelper.open(helper.context, "sp_total_info").putBoolean2("sp_is_auto_disconnection", false)
        GSUtil.setAutoConnectOptimalProxy(helper.context, false)
        GSUtil.saveVpnRegionIdShowOnly(helper.context, -1)
        StatisticsManager2.getInstance().onSwitchEnd(helper.context)
        // The game proxy config is refreshed only when the accelerator was not already
        // disconnected at click time.
        if (!disconnected) {
            ProxyConfigHelper.getInstance(helper.context).refreshGameProxyConfig(helper.context)
        }
    }

    /**
     * Switches to the optimal or show-only node, then sends the end report with the result and
     * duration.
     */
    private fun runSwitchProxy(bean: CityBean, disconnected: Boolean, helper: NodeSwitchHelper) {
        uploadNodeSwitchStart(bean, 1, "发起切换", null, null, 0, null, null)
        if (disconnected) {
            ProxyConfigHelper.getInstance(helper.context).refreshGameProxyConfig(helper.context)
        }
        // Defaults to 1 (success), so when no current city bean exists the end report still says
        // "成功".
        var switchProxy = 1
        val lastCity = GSUtil.getCurrentCityBean(helper.context)
        if (lastCity != null) {
            AppLogger.d("AccelerateNodeSwitch", "SWITCH_IP  onProxyRadioChecked  notSpeedToSppedKillGpAndPlayGame 3 lastCityBean:$lastCity")
            GSUtil.notSpeedToSpeedKillGpAndPlayGame(helper.context.applicationContext)
            if (disconnected) {
                // The switch targets the id of the current city bean from GSUtil, with the
                // disconnection flag passed through as the boolean argument.
                switchProxy = ProxyConfigHelper.switchProxy(helper.context, lastCity.id, true)
            } else {
                switchProxy = ProxyConfigHelper.switchProxy(helper.context, lastCity.id, false)
            }
        }
        // Milliseconds since the click. For example, a click at t=1000 and completion at t=3500
        // gives 2500; toInt truncates the Long.
        val elapsed = (System.currentTimeMillis() - SwitchStateHolder.lastTimestamp).toInt()
        val currentSituation = if (switchProxy == 1) "成功" else "失败"
        // The failure message is derived from the same numeric result code that decides success.
        val failureMsg = ProxyConfigHelper.getFailureMsg(switchProxy)
        SwitchStateHolder.selectedCity = bean
        uploadNodeSwitchStart(bean, 1, "结束切换", currentSituation, failureMsg, elapsed, null, null)
    }

    /**
     * Switches to a concrete node by first turning off auto-optimal and show-only, then delegating
     * to RegionSwitchHelper.
     */
    private fun runSelectedSwitch(bean: CityBean, position: Int, helper: NodeSwitchHelper, disconnected: Boolean) {
        // The selected city is set before the switch starts, unlike runSwitchProxy, which sets it
        // only after the switch returns.
        SwitchStateHolder.selectedCity = bean
        uploadNodeSwitchStart(bean, 1, "发起切换", null, null, 0, null, null)
        AppLogger.d("AccelerateNodeSwitch", "notSpeedToSpeedKillGpAndPlayGame 4 bean:$bean position:$position")
        GSUtil.notSpeedToSpeedKillGpAndPlayGame(helper.context.applicationContext)
        GSUtil.setAutoConnectOptimalProxy(helper.context, false)
        GSUtil.saveVpnRegionIdShowOnly(helper.context, -1)
        helper.reginSwitchHelper.switchRegion(position, bean, true)
        StatisticsManager2.getInstance().onRadioSelected(helper.context, bean.id)
        AppLogger.i("AccelerateNodeSwitch", "onRadioSelected: " + bean.id)
        // When the user was disconnected, the config is refreshed after the region switch rather
        // than before it.
        if (disconnected) {
            ProxyConfigHelper.getInstance(helper.context).refreshGameProxyConfig(helper.context)
        }
    }

    /**
     * Disconnects only the given package; the global auto-optimal and show-only settings are
     * cleared only when pkg is empty.
     */
    private fun finishDisconnectWithApp(helper: NodeSwitchHelper, pkg: String, disconnected: Boolean) {
        StartConsumer.disconnectAccelerator(helper.context, pkg)
        SharedPrefsHelper.open(helper.context, "sp_total_info").putBoolean2("sp_is_auto_disconnection", false)
        if (TextUtils.isEmpty(pkg)) {
            GSUtil.setAutoConnectOptimalProxy(helper.context, false)
            GSUtil.saveVpnRegionIdShowOnly(helper.context, -1)
        }
        StatisticsManager2.getInstance().onSwitchEnd(helper.context)
        Log.i("AccelerateNodeSwitch", "SWITCH_IP onProxyRadioCheckedWithApp noconnectionrun: pkg   $pkg, disconnected $disconnected")
        if (!disconnected) {
            ProxyConfigHelper.getInstance(helper.context).refreshGameProxyConfig(helper.context)
        }
    }

    /**
     * Uses fromType 0 for its reports, so they are labelled as coming from in-game; the global
     * paths use 1.
     */
    private fun runSwitchProxyWithApp(city: CityBean, pkg: String, disconnected: Boolean, helper: NodeSwitchHelper, preRegionIndex: Int, spDisconnected: Boolean, wasOptimal: Boolean, showToast: Boolean) {
        uploadNodeSwitchStart(city, 0, "发起切换", null, null, 0, pkg, null)
        if (disconnected) {
            ProxyConfigHelper.getInstance(helper.context).refreshGameProxyConfig(helper.context)
        }
        var switchProxyWithApp = 1
        // Prefers the last city bean remembered for this package and falls back to the global
        // current city when there is none.
        var bean: CityBean? = GSUtil.getLastCityBean(helper.context, pkg)
        if (bean == null) {
            bean = GSUtil.getCurrentCityBean(helper.context)
        }
        Log.i("AccelerateNodeSwitch", "SWITCH_IP   run: lastCityBean == null " + (bean == null) + "   pkg =   " + pkg)
        if (bean != null) {
            AppLogger.d("AccelerateNodeSwitch", "SWITCH_IP onProxyRadioCheckedWithApp notSpeedToSppedKillGpAndPlayGame 3 lastCityBean:$bean pkg:$pkg")
            GSUtil.notSpeedToSpeedKillGpAndPlayGame(helper.context.applicationContext)
            // The disconnected argument is always false here; the refresh above already ran when
            // the user was disconnected.
            switchProxyWithApp = ProxyConfigHelper.switchProxyWithApp(helper.context, bean.id, false, pkg)
        }
        val elapsed = (System.currentTimeMillis() - SwitchStateHolder.lastTimestamp).toInt()
        val currentSituation = if (switchProxyWithApp == 1) "成功" else "失败"
        // Maps the result code to a reason. For example, -3 gives "无网络" with status "失败", while 1
        // gives "成功" and a null reason via the else branch.
        val reason = when (switchProxyWithApp) {
            -3 -> "无网络"
            -2 -> "断开加速"
            -1 -> "无需加速"
            0 -> "加速失败"
            2 -> "暂不支持加速"
            else -> null
        }
        SwitchStateHolder.selectedCity = city
        uploadNodeSwitchStart(city, 0, "结束切换", currentSituation, reason, elapsed, pkg, null)
        // restore the settings that were reset before switching
        GSUtil.saveVpnRegionIdShowOnly(helper.context, preRegionIndex)
        // The disconnection flag is set back to true only if it was true before the entry point
        // cleared it.
        if (spDisconnected) {
            SharedPrefsHelper.open(helper.context, "sp_total_info").putBoolean2("sp_disconnectioin", true)
        }
        if (!wasOptimal) {
            GSUtil.setAutoConnectOptimalProxy(helper.context, false)
        }
        if (showToast) {
            // The toast text depends on the game state stored in LeadVipStateHolder for this
            // package.
            val toast = if (LeadVipStateHolder.getGameState(pkg)) {
                helper.context.getString(R.string.down_use_local_net)
            } else {
                helper.context.getString(R.string.down_use_accelerate_net)
            }
            ToastUtil.show(helper.context, toast)
        }
    }

    /**
     * Switches one package to a concrete node and snapshots three global settings first, so they
     * can be put back afterwards.
     */
    private fun runSelectedSwitchWithApp(city: CityBean, pkg: String, helper: NodeSwitchHelper, position: Int, showToast: Boolean, disconnected: Boolean) {
        SwitchStateHolder.selectedCity = city
        uploadNodeSwitchStart(city, 0, "发起切换", null, null, 0, pkg, null)
        val preRegionIndexShowOnly = GSUtil.getPreVpnRegionIndexShowOnly(helper.context)
        val wasAutoConnectOptimalProxy = GSUtil.isAutoConnectOptimalProxy(helper.context)
        // Snapshotted because switchRegionForPackage may rewrite the global region id, which is
        // restored on the last line.
        val preRegionIndex = GSUtil.getPreVpnRegionIndex(helper.context)
        AppLogger.d("AccelerateNodeSwitch", "onProxyRadioCheckedWithApp notSpeedToSppedKillGpAndPlayGame 4 bean:$city position:$position pkg:$pkg")
        GSUtil.notSpeedToSpeedKillGpAndPlayGame(helper.context.applicationContext)
        GSUtil.setAutoConnectOptimalProxy(helper.context, false)
        GSUtil.saveVpnRegionIdShowOnly(helper.context, -1)
        helper.reginSwitchHelper.switchRegionForPackage(position, city, true, pkg, showToast)
        StatisticsManager2.getInstance().onRadioSelected(helper.context, city.id)
        AppLogger.i("AccelerateNodeSwitch", "onRadioSelected: " + city.id + " pkg:" + pkg)
        if (disconnected) {
            ProxyConfigHelper.getInstance(helper.context).refreshGameProxyConfig(helper.context)
        }
        // restore the global settings, the switch only applies to the package
        GSUtil.saveVpnRegionIdShowOnly(helper.context, preRegionIndexShowOnly)
        // Reuses the click-time disconnection value both to refresh the config and to put the flag
        // back to true.
        if (disconnected) {
            SharedPrefsHelper.open(helper.context, "sp_total_info").putBoolean2("sp_disconnectioin", true)
        }
        if (wasAutoConnectOptimalProxy) {
            GSUtil.setAutoConnectOptimalProxy(helper.context, true)
        }
        // Restoring the region id last means the global selection is unchanged once the
        // per-package switch is done.
        GSUtil.saveVpnRegionId(helper.context, preRegionIndex)
    }

    /**
     * Optimal switch for a package. refreshed tells accGameProxy whether the config was just
     * reloaded, which happens only when the package was marked disconnected.
     */
    private fun runAccGameProxy(helper: NodeSwitchHelper, disconnected: Boolean, pkg: String?, myPage: CityBeanPageInfo) {
        GSUtil.notSpeedToSpeedKillGpAndPlayGame(helper.context.applicationContext)
        var refreshed = false
        if (disconnected) {
            ProxyConfigHelper.getInstance(helper.context).refreshGameProxyConfig(helper.context)
            refreshed = true
        }
        ProxyConfigHelper.accGameProxy(AppContext.getApplication(), pkg, refreshed, false, myPage)
        // The "select_country_change" string event on RxBus is also posted by finishDisconnectPkg,
        // so subscribers hear about both outcomes.
        RxBus.getInstance().post("select_country_change")
    }

    /**
     * Stops acceleration for the package with stopAccelerate; the other disconnect paths call
     * disconnectAccelerator.
     */
    private fun finishDisconnectPkg(helper: NodeSwitchHelper, pkg: String?, disconnected: Boolean) {
        StartConsumer.stopAccelerate(helper.context, pkg)
        SharedPrefsHelper.open(helper.context, "sp_total_info").putBoolean2("sp_is_auto_disconnection", false)
        GSUtil.setAutoConnectOptimalProxy(helper.context, false)
        GSUtil.saveVpnRegionIdShowOnly(helper.context, -1)
        StatisticsManager2.getInstance().onSwitchEnd(helper.context)
        if (!disconnected) {
            ProxyConfigHelper.getInstance(helper.context).refreshGameProxyConfig(helper.context)
        }
        RxBus.getInstance().post("select_country_change")
    }

    /**
     * The disconnected state is re-read from AccNodeStore when the task runs instead of being
     * captured at click time.
     */
    private fun runSelectedSwitchPkg(pkg: String?, bean: CityBean, position: Int, helper: NodeSwitchHelper) {
        val disAccGame = AccNodeStore.isDisAccGame(pkg)
        val id = bean.id
        LogUtil2.d("AccelerateNodeSwitch", "onProxyRadioCheckedWithApp notSpeedToSppedKillGpAndPlayGame 4 bean:$bean position:$position pkg:$pkg")
        GSUtil.notSpeedToSpeedKillGpAndPlayGame(AppContext.getApplication())
        // The not-null assertion relies on the caller queueing this task only after its pkg
        // emptiness check.
        helper.reginSwitchHelper.switchRegion(position, bean, true, pkg!!)
        StatisticsManager2.getInstance().onRadioSelected(helper.context, bean.id)
        LogUtil2.i("AccelerateNodeSwitch", "onRadioSelected: $id pkg:$pkg")
        // When the package was disconnected, the config is refreshed for that package only and not
        // globally.
        if (disAccGame) {
            ProxyConfigHelper.getInstance(AppContext.getApplication()).refreshGameProxyConfigForPkg(AppContext.getApplication(), pkg)
        }
    }

    companion object {

        @JvmStatic
        fun uploadNodeSwitchStart(bean: CityBean?, fromType: Int, currentSituation: String?, isSucceed: String?, failReason: String?, duration: Int, pkg: String?, extra: String?) {
            bean ?: return
            val nodeType = when (bean.type) {
                0 -> "普通"
                1 -> "高速"
                else -> null
            }
            // Type is checked before id, so a type 0 or type 1 bean is reported under its type
            // even if its id is "optimal"; only other types fall through to the optimal scene.
            val switchScene = if (bean.type == 0) "节点切换弹窗普通节点切换区域"
            else if (bean.type == 1) "节点切换弹窗高速节点切换区域"
            else if (bean.id == "optimal") "节点切换弹窗最优节点切换区域"
            else null
            val switchScene1 = switchScene ?: return
            // fromType 1 is the launch-page dialog and 0 is the in-game floating-ball dialog; any
            // other value leaves both labels null without aborting.
            val fromPage = when (fromType) {
                0 -> "游戏内"
                1 -> "启动页"
                else -> null
            }
            val fromDialog = when (fromType) {
                0 -> "游戏内_悬浮球_选择线路弹窗"
                1 -> "启动页节点切换弹窗"
                else -> null
            }
            var cityId = bean.id
            if (!TextUtils.isEmpty(cityId)) {
                // The area id is cut at the first underscore: "hk_03" becomes "hk". An underscore
                // at index 0 or none at all keeps the whole id.
                val underscoreIndex = cityId.indexOf("_")
                if (underscoreIndex > 0) {
                    cityId = cityId.substring(0, underscoreIndex)
                }
            }
            val optimalDialogNodeId = ProxyConfigHelper.getIpAndPort(bean.id)
            AppLogger.d("AccelerateNodeSwitch", "uploadMainPageNodeSwitchStart() bean = " + bean + ", fromType = " + fromType + ", currentSituation = " + currentSituation + ", duration = " + duration + ", isSucceed = " + isSucceed + " newNodeId:" + optimalDialogNodeId + " newNodeArea:" + cityId + " newNodeType:" + nodeType)
            // The fixed "否" argument is sent for every report, and the node id comes from the full
            // bean id rather than the truncated area.
            BiUploadHelper.getInstance().reportStartSwitchNodeFull(AppContext.getApplication(), fromPage, fromDialog, switchScene1, bean.name, "否", currentSituation, isSucceed, failReason, duration, optimalDialogNodeId, cityId, nodeType, pkg, extra)
        }
    }
}
