/*
 * Decides, for a launch request whose app is accelerated and whose device language is Chinese,
 * whether an A/B test group should interrupt the launch before the request is passed on with
 * observer.onNext. The groups are checked in order: one shows a tips dialog when no VPN is
 * connected, one starts acceleration silently, and one shows a close-VPN dialog at most three
 * times when a VPN is already on. A branch that intercepts returns early and hands the request on
 * later, from a dialog button or from the startAccelerate callback. Every other path reaches the
 * single onNext at the end of onApply.
 */
package com.galtenor.kxqp.gs.launch.function

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.LiveDataBus
import com.galtenor.kxqp.annotation.MainThreadRuntime
import com.galtenor.kxqp.gs.acl.ProxyUiEvent
import com.galtenor.kxqp.gs.bean.CityBean
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.PluginUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.repository.AppRepository
import io.reactivex.Observer
import java.util.Locale

/**
 * AW 实验
 *
 * AW2：未开VPN时，弹窗点击【取消】【开启】都可以继续启动游戏。
 * AW3：已开VPN时，最多展示三次，点击【取消】可以继续启动游戏，点击【关闭VPN】打开系统VPN设置。
 * 另一组：未开VPN时直接开启加速，然后继续启动游戏。
 */
class AwTestFunction : ThreadDispatchFunction() {

    @MainThreadRuntime
    override fun onApply(observer: Observer<in Request2>, request: Request2) {
        //AB测试逻辑
        val act = request.activity
        // API 24 and above expose a locale list, and its first entry is used; older releases only
        // have the single configuration locale.
        val locale = if (Build.VERSION.SDK_INT >= 24) {
            act.resources.configuration.locales[0]
        } else {
            act.resources.configuration.locale
        }
        // Only the language code is compared, so zh-CN and zh-TW both match; a null locale gives
        // false.
        val isChineseLanguage = Locale.CHINESE.language == locale?.language
        val pkg = request.appInfo?.appPackageName
        // A request that carries no extra falls back to a repository lookup; pkg may still be null
        // at this point.
        val appExtra = request.appExtra ?: AppRepository.getInstance(act).getAppExtra(pkg)
        val isAccelerated = appExtra?.isAccelerate == true
        LogUtil2.d(TAG, "onApply: locale=$locale,pkg=$pkg,isAcc=$isAccelerated")
        // All five checks must hold; otherwise no group logic runs and the request goes straight
        // to the onNext at the end.
        if (isChineseLanguage && !pkg.isNullOrEmpty()
            && !PluginUtil.isRegisteredPlugin(pkg)
            && !PluginUtil.isWebPackage(pkg)
            && isAccelerated
        ) {
            val isOpenVpn = GSUtil.isVpnConnected()
            val isDisconnectionEnabled = GSUtil.isDisconnectionEnabled(act)
            LogUtil2.d(
                TAG,
                "onApply: isOpenVpn=$isOpenVpn,isDisconnected=$isDisconnectionEnabled"
            )
            // Local helper that captures observer and request; dismissing with state loss allowed
            // keeps a button click from failing after the activity state has been saved.
            fun dismissAndContinue(content: DialogFragment) {
                content.dismissAllowingStateLoss()
                observer.onNext(request)
            }


            when {
                // The when takes the first group whose check is true; if that group's inner VPN
                // test then fails, no later group is tried and control falls to the final onNext.
                AbTestConfig.isNotAccelerateDialogGroup() -> {
                    if (!isOpenVpn && isDisconnectionEnabled) {
                        ContainerDialog.Builder()
                            .setTitle(act.getString(R.string.tips))
                            .setMessage(act.getString(R.string.not_accelerate))
                            .setLeftText(act.getString(R.string.cancel))
                            .setLeftClickListener {
                                // Cancel still lets the launch continue.
                                dismissAndContinue(it)
                            }
                            .setRightText(act.getString(R.string.first_enable))
                            .setRightClickListener { dialog ->
                                val click = BiEventClick().apply {
                                    current_page = "加速引导页"
                                    dialog_name = "加速引导页_未开VPN未加速提示弹窗"
                                    button_name = "加速引导页_未开VPN未加速提示弹窗_开启按钮"
                                    game_packagename = pkg
                                    game_name = request.appInfo?.appName
                                    set__items("game", pkg)
                                }
                                BiUploadHelper.getInstance().reportClick(click)

                                dialog.dismissAllowingStateLoss()
                                // The lambda ignores the result code, so the launch continues
                                // whether or not the proxy switch succeeded.
                                startAccelerate(act) {
                                    observer.onNext(request)
                                }
                            }
                            .build()
                            .show((act as FragmentActivity).supportFragmentManager, "notAccelerateTipsDialog")

                        val biEvent = BiEventDialogShow().apply {
                            current_page = "加速引导页"
                            dialog_name = "加速引导页_未开VPN未加速提示弹窗"
                            dialog_type = "弹窗"
                            game_packagename = pkg
                            set__items("game", pkg)
                        }
                        BiUploadHelper.getInstance().reportDialogShow(biEvent)
                        // Returning here stops the final onNext from running, so the request moves
                        // on only through one of the dialog buttons.
                        return
                    }
                }
                AbTestConfig.isAutoAccelerateGroup() -> {
                    if (!isOpenVpn && isDisconnectionEnabled) {
                        startAccelerate(act) {
                            observer.onNext(request)
                        }
                        // startAccelerate calls back on the main thread, and that callback
                        // continues the launch.
                        return
                    }
                }
                // Here the VPN and launch checks sit in the branch condition itself, so if any
                // check fails the when simply ends.
                AbTestConfig.isCloseVpnDialogGroup()
                        && GSUtil.hasLaunchedGame(act)
                        && isDisconnectionEnabled
                        && isOpenVpn -> {
                    // The show count persists in "sp_config". Counts 0, 1 and 2 pass the check
                    // below, so the dialog appears at most three times in total.
                    val spKey = "sp_aw3_dialog_show_count"
                    val aw3Count = SharedPrefsHelper.open(act, "sp_config")
                            .getInt(spKey, 0)
                    Log.d(TAG, "onApply:aw3 dialog show count = $aw3Count")
                    if (aw3Count < 3) {
                        ContainerDialog.Builder()
                            .setTitle(act.getString(R.string.tips))
                            .setMessage(act.getString(R.string.not_accelerate_v2))
                            .setLeftText(act.getString(R.string.cancel))
                            .setLeftClickListener {
                                dismissAndContinue(it)
                            }
                            .setRightText(act.getString(R.string.close_outsider_vpn))
                            .setRightClickListener { dialog ->
                                val click = BiEventClick().apply {
                                    current_page = "加速引导页"
                                    dialog_name = "加速引导页_已开VPN未加速提示弹窗"
                                    button_name = "加速引导页_已开VPN未加速提示弹窗_关闭VPN按钮"
                                    game_packagename = pkg
                                    game_name = request.appInfo?.appName
                                    set__items("game", pkg)
                                }
                                BiUploadHelper.getInstance().reportClick(click)

                                dialog.dismissAllowingStateLoss()
                                // This button continues the launch only when the settings screen
                                // cannot be started. Otherwise the user is sent to the system VPN
                                // settings instead.
                                try {
                                    val i = Intent()
                                    i.action = "android.net.vpn.SETTINGS"
                                    // Any failure here falls to the catch; in that case the flag
                                    // below is not written.
                                    act.startActivity(i)
                                    SharedPrefsHelper.open(
                                        act,
                                        ".sp.common.disposable.flag.info"
                                    )
                                        .putBoolean2(
                                            "sp_common_disposable_key_global_has_vpn_proxy",
                                            true
                                        )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    // The launch continues only when the VPN settings screen could
                                    // not be opened.
                                    observer.onNext(request)
                                }
                            }
                            .build()
                            .show((act as FragmentActivity).supportFragmentManager, "AW3CloseVpnDialog")
                        // Counted each time the dialog is shown, whatever button is pressed: a
                        // stored 2 becomes 3, and the dialog never appears again.
                        SharedPrefsHelper.open(act, "sp_config").putInt2(spKey, aw3Count + 1)

                        val biEvent = BiEventDialogShow().apply {
                            current_page = "加速引导页"
                            dialog_name = "加速引导页_已开VPN未加速提示弹窗"
                            dialog_type = "弹窗"
                            game_packagename = pkg
                            set__items("game", pkg)
                        }
                        BiUploadHelper.getInstance().reportDialogShow(biEvent)
                        return
                    }
                }
            }
        }
        observer.onNext(request)
    }

    companion object {

        /**
         * Runs on the IO pool. It clears the "sp_disconnectioin" flag and turns on automatic
         * optimal-proxy choice. If a current city exists, it switches the proxy to it; any result
         * other than 1 is handed to onResult, and the method stops there. Otherwise, including
         * when there is no current city, it posts a ProxyUiEvent and reports 1. Callbacks are
         * always delivered on the main thread.
         */
        @JvmStatic
        fun startAccelerate(context: Context, onResult: ((result: Int) -> Unit)?) {
            ThreadPool.io {
                SharedPrefsHelper.open(context, "sp_total_info")
                    .putBoolean2("sp_disconnectioin", false)
                GSUtil.setAutoConnectOptimalProxy(context, true)
                val currentNode = GSUtil.getCurrentCityBean(context)
                currentNode?.let {
                    GSUtil.notSpeedToSpeedKillGpAndPlayGame(context.applicationContext)
                    val result = ProxyConfigHelper.switchProxy(context, it.id, true)
                    if (result != 1) {
                        onResult?.let { callback ->
                            ThreadPool.mainThread {
                                callback.invoke(result)
                            }
                        }
                        // Leaves only the IO lambda, so no UI event is posted after a failed
                        // switch.
                        return@io
                    }
                }
                // Carries the optimal node together with dialogShown = true to whoever observes
                // this LiveDataBus channel.
                val uiEvent = ProxyUiEvent().apply {
                    region = CityBean.buildOptimalNode(context)
                    dialogShown = true
                }
                LiveDataBus.getInstance().getChannel(ProxyUiEvent.eventKey, ProxyUiEvent::class.java)
                    .postValue(uiEvent)
                onResult?.let { callback ->
                    ThreadPool.mainThread {
                        callback(1)
                    }
                }
            }
        }
    }
}

/**
 * File-private tag shared by the LogUtil2 and Log calls above.
 */
private const val TAG = "AWTestFunction"
