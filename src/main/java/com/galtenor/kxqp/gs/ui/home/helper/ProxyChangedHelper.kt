/*
 * Turns three app-internal proxy broadcasts into ProxyUiEvent values posted on a LiveDataBus, then
 * handles those events by updating the header bar text, the loading view and toasts, and by
 * reporting the outcome of a pending node switch. The broadcast receiver and the bus observer are
 * attached at ON_CREATE and detached at ON_DESTROY, so the helper must be added as an observer to
 * a lifecycle before either path works. Both paths share the "sp_total_info" preferences, mainly
 * the "sp_disconnectioin" flag, and the handler reads and then clears the static SwitchStateHolder
 * fields.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.app.util.log.AppLogger
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.LiveDataBus
import com.galtenor.kxqp.gs.acc.AccNodeStore
import com.galtenor.kxqp.gs.acl.ProxyUiEvent
import com.galtenor.kxqp.gs.bean.CityBean
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper
import com.galtenor.kxqp.gs.launch.StartConsumer
import com.galtenor.kxqp.gs.ui.home.presenter.HeaderBarController
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.gs.util.SwitchConfig
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.repository.AppRepository
import com.zero.support.core.AppContext

/**
 * 1. receiver 代理信息发生改变回调
 * 2. uiEventObserver 界面提示
 */
class ProxyChangedHelper(
    private val activity: FragmentActivity,
    private val iLoading: OptimalCitiesDialogHelper.LoadingView,
    private val switchWrapper: HeaderBarController
) : LifecycleEventObserver {

    /**
     * The fragment must already be attached when this constructor runs, because requireActivity
     * throws IllegalStateException otherwise.
     */
    constructor(
        fragment: Fragment,
        iLoading: OptimalCitiesDialogHelper.LoadingView,
        switchWrapper: HeaderBarController
    ) : this(fragment.requireActivity(), iLoading, switchWrapper) {
        // This body runs after the primary constructor and all property initializers, so the null
        // initializer of fragment does not overwrite this assignment.
        this.fragment = fragment
    }

    private var fragment: Fragment? = null

    /**
     * 代理改变广播
     */
    private val receiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        // The lazy delegate builds the receiver once, on first access in registerReceiver, and
        // unregisterReceiver gets the same instance. NONE mode adds no locking, so the first
        // access has to happen on one thread.
        object : BroadcastReceiver() {
            /**
             * The action is matched against the exact strings registered in registerReceiver, so
             * any change to an action name must be made in both places.
             */
            override fun onReceive(context: Context, intent: Intent) {
                AppLogger.d(TAG, "onReceive:thread(${Thread.currentThread().name}) ${intent.action}")
                val packageName = context.packageName
                if ("${packageName}regresh.current.connect.area" == intent.action) {
                    // The region comes from the "reginId" extra. When that extra is absent, the
                    // current region stored for the activity is used instead.
                    val region = intent.getParcelableExtra<CityBean?>("reginId")
                    val focusRegion: CityBean? = region ?: GSUtil.getCurrentRegion(activity)
                    val uiEvent = ProxyUiEvent().apply {
                        select(activity, intent.getIntExtra("state", 0))
                        this.region = focusRegion
                        pkgName = intent.getStringExtra("key_host_app_pkg")
                        //控制是否以 Toast 形式提示用户
                        isToast = intent.getIntExtra("toast_flag", 2) and 1 == 1
                    }
                    // toast_flag is read as a bit mask. The default 2 gives 2 and 1 = 0, so no
                    // toast, while 1 or 3 gives true. LiveData setValue must run on the main
                    // thread, which holds here because the receiver is registered without a
                    // handler.
                    LiveDataBus.get().with(ProxyUiEvent.eventKey, ProxyUiEvent::class.java).value = uiEvent
                } else if (packageName + ".refresh.proxy.net" == intent.action) {
                    val state: Int = intent.getIntExtra("state", 0)
                    // State -2 disconnects the accelerator, records an automatic disconnection and
                    // hides the loading text. It then returns without posting any UI event.
                    if (state == -2) {
                        //关闭网络
                        StartConsumer.disconnectAccelerator(activity, null)
                        SharedPrefsHelper.open(activity, "sp_total_info").putBoolean2("sp_is_auto_disconnection", true)
                        iLoading.showLoadingText(null)
                        return
                    }
                    Log.e(TAG, "[state1:$state]")
                    iLoading.showLoadingText(null)
                    // Every other state clears the disconnection flag, which handleProxyUiEvent
                    // later reads as isDisBoost.
                    SharedPrefsHelper.open(activity, "sp_total_info").putBoolean2("sp_disconnectioin", false)
                    // A toast is shown unless the sender marked the change as automatic through
                    // the "auto" extra.
                    val uiEvent = ProxyUiEvent().apply {
                        select(activity, state)
                        region = GSUtil.getCurrentRegion(activity)
                        isToast = !intent.getBooleanExtra("auto", false)
                    }
                    LiveDataBus.get().with(ProxyUiEvent.eventKey, ProxyUiEvent::class.java).value = uiEvent
                } else if (packageName + ".refresh.proxy.interface" == intent.action) {
                    Log.e(TAG, "[state2 refresh interface")
                    val currentCode = intent.getIntExtra("state", 0)
                    // Example: code -3 with the switcher enabled gives true, a no-connection node
                    // and a toast. Code -1 with the switcher off gives false and keeps the current
                    // region. Code -2 always gives the no-connection node and no toast.
                    val isConnectRequired = ((currentCode == -1 || currentCode == -3)
                            && SwitchConfig.getInstance(activity).isSwitcherEnabled)
                    val currentRegion = if (isConnectRequired || (currentCode == -2 || currentCode == -3)) {
                        CityBean.buildNoConnectionNode(activity)
                    } else {
                        GSUtil.getCurrentRegion(activity)
                    }
                    Log.e(TAG, "[state2:$currentCode]")
                    val uiEvent = ProxyUiEvent().apply {
                        select(activity, currentCode)
                        region = currentRegion
                        isToast = isConnectRequired
                    }
                    LiveDataBus.get().with(ProxyUiEvent.eventKey, ProxyUiEvent::class.java).value = uiEvent
                }
            }
        }
    }

    /**
     * The observer is registered with observeForever, so it fires whatever the owner's lifecycle
     * state is, until ON_DESTROY removes it.
     */
    private val uiEventObserver = Observer<ProxyUiEvent> {
        handleProxyUiEvent(it)
    }

    private fun handleProxyUiEvent(uiEvent: ProxyUiEvent) {
        // An event whose dialogShown flag is set is ignored completely, including the switch
        // report at the end.
        if (uiEvent.dialogShown) {
            return
        }
        Log.i(TAG, "mProxyUiEventObserver/onChanged() NEW_GAME_ACC called with: thread = 【${Thread.currentThread()}】, uiEvent = 【$uiEvent】")
        // A non-negative index means a previously selected VPN region should be shown. Its name
        // replaces the event's name unless boosting is marked as disconnected.
        val preVpnRegionIndexShowOnly = GSUtil.getPreVpnRegionIndexShowOnly(activity)
        var reginName: String? = uiEvent.getDisplayName(activity)
        val disConnection = SharedPrefsHelper.open(activity, "sp_total_info").getBoolean("sp_disconnectioin", false)
        // isDisBoost starts from the stored disconnection flag. In game-acceleration mode it is
        // replaced by a per-package lookup whenever the event carries a package name.
        var isDisBoost = disConnection
        if (AbTestConfig.isGameAccMode()) {
            if (!StringUtils.isEmpty(uiEvent.pkgName)) {
                isDisBoost = AccNodeStore.isDisAccGame(uiEvent.pkgName)
            }
            reginName = uiEvent.pkgDisplayName
        }

        if (!TextUtils.isEmpty(reginName)) {
            if (preVpnRegionIndexShowOnly >= 0) {
                val preVpnRegionIndexShowName = GSUtil.getRegionName(activity, preVpnRegionIndexShowOnly)
                if (!TextUtils.isEmpty(preVpnRegionIndexShowName)
                    && !isDisBoost
                ) {
                    reginName = preVpnRegionIndexShowName
                }
            }

            // When the name matches the city selected during a switch from a game, the header text
            // is left unchanged.
            val switchFromGame = TextUtils.equals(SwitchStateHolder.selectedCity?.name, reginName)
                    && !TextUtils.isEmpty(SwitchStateHolder.lastServer) //上一个游戏
                    && SwitchStateHolder.selectedCity != null //选中的节点
            Log.i(TAG, "mProxyUiEventObserver/onChanged() NEW_GAME_ACC" +
                    " switchFromGame = 【$switchFromGame】, uiEvent = 【$uiEvent】")
            if (!switchFromGame) {
                switchWrapper.onBoostTextChanged(reginName)
            }
        }

        // A successful connection to the "optimal" region with auto-connect enabled clears a stale
        // disconnection flag.
        if (isDisBoost && uiEvent.stateCode == 1 && uiEvent.region != null
            && TextUtils.equals(uiEvent.region?.id, "optimal")
            && GSUtil.isAutoConnectOptimalProxy(activity)
        ) {
            Log.i(TAG, "mProxyUiEventObserver/onChanged() reset SP_DISCONNECTIOIN uiEvent = 【$uiEvent】")
            SharedPrefsHelper.open(activity, "sp_total_info").putBoolean2("sp_disconnectioin", false);
        }
        if (uiEvent.isDismissDialog) {
            iLoading.showLoadingText(null)
        }
        // Any error text from the event overwrites the accelerate label.
        if (!TextUtils.isEmpty(uiEvent.getErrorText(activity))) {
            switchWrapper.setAccelerateText(uiEvent.getErrorText(activity))
        }

        if (uiEvent.isToast) {
            // In game mode the toast is boost_success with the name. The exception is an empty or
            // "no connection" name with stateCode 2, which shows the action text instead. The
            // return also skips the switch report below.
            if (AbTestConfig.isGameAccMode()) {
                if (TextUtils.isEmpty(reginName) || TextUtils.equals(reginName, activity.resources.getString(R.string.noconnection))) {
                    if (uiEvent.stateCode == 2) {
                        Toast.makeText(activity, uiEvent.getActionText(AppContext.getApplication()), Toast.LENGTH_LONG).show()
                    } else {
                        val toastText = String.format(activity.getString(R.string.boost_success), reginName)
                        Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show()
                    }
                } else {
                    val toastText = String.format(activity.getString(R.string.boost_success), reginName)
                    Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show()
                }
                return
            }
            // In this path, if reginName was empty above, the override block did not run, so the
            // pre-VPN region name can still be applied here.
            if (preVpnRegionIndexShowOnly >= 0) {
                val preVpnRegionIndexShowName = GSUtil.getRegionName(activity, preVpnRegionIndexShowOnly)
                if (!TextUtils.isEmpty(preVpnRegionIndexShowName)
                    && !isDisBoost
                ) {
                    reginName = preVpnRegionIndexShowName
                }
            }

            // Only stateCodes 2 and -3 count as failures here. Every other code, including 0,
            // counts as a success.
            val isConnectSuc = uiEvent.stateCode != 2 && uiEvent.stateCode != -3
            if (isConnectSuc && uiEvent.region != null) {
                val bundle = Bundle()
                bundle.putBoolean("isVipRegin", uiEvent.region?.getType() == 1)

                // Sends command 15 as a local broadcast, with isVipRegin true only when the region
                // type is 1.
                val intent = Intent(".msg.to.client.action")
                intent.putExtra("msg_command_code", 15)
                intent.putExtra("msg_data", bundle)

                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
            }

            val toastText = if (!TextUtils.isEmpty(reginName) && isConnectSuc) {
                var toastText = String.format(activity.getString(R.string.boost_success), reginName)
                // For a connect-required event whose regionName differs from the shown name, the
                // toast names regionName, using the VIP or common wording based on the user's VIP
                // status.
                if (uiEvent.isConnectRequired) {
                    val regicName = uiEvent.regionName
                    if (!TextUtils.isEmpty(regicName) && !TextUtils.equals(reginName, regicName)) {
                        val format: Int
                        if (UserInfoHelper.getInstance().isVip(activity)) {
                            format = R.string.vip_optimal_special_proxy_content_toast
                        } else {
                            format = R.string.common_optimal_special_proxy_content_toast
                        }
                        toastText = String.format(activity.getString(format), regicName)
                    }
                }
                AppLogger.i(TAG, "NEW_GAME_ACC mProxyUiEventObserver/onChanged()1 reset reginName $reginName  toastText $toastText")
                toastText
            } else {
                Log.i(TAG, "NEW_GAME_ACC mProxyUiEventObserver/onChanged()2 reset reginName $reginName  uiEvent.boostToast(mContext) ${uiEvent.getActionText(activity)}")
                // On failure, or when there is no name, the event's own action text is shown.
                uiEvent.getActionText(activity)
            }
            Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show()
        }

        //上一次操作时间戳
        if (SwitchStateHolder.lastTimestamp > 0
            && SwitchStateHolder.selectedCity != null) {
            //记录切换耗时
            val duration = (System.currentTimeMillis() - SwitchStateHolder.lastTimestamp).toInt()
            // The timestamp is reset at once, so that a later event cannot report this switch
            // again. Example: a timestamp 1500 ms in the past gives a duration of 1500.
            SwitchStateHolder.lastTimestamp = 0
            // fromType is 1 with a null gameId when no last server is recorded. Otherwise fromType
            // is 0 and gameId holds the package name found in the repository.
            val fromType: Int
            val gameId: String?
            if (TextUtils.isEmpty(SwitchStateHolder.lastServer)) {
                fromType = 1
                gameId = null
            } else {
                fromType = 0
                // The lookup can return null, in which case gameId stays null even though fromType
                // is 0.
                gameId = AppRepository.getInstance(activity).getAppByPackage(SwitchStateHolder.lastServer)?.appPackageName
            }
            // Only stateCode 1 is reported as success. Every other code is reported as failure,
            // with a reason looked up from the code.
            val succeed = if (uiEvent.stateCode == 1) {
                "成功"
            } else {
                "失败"
            }
            val code: Int = uiEvent.stateCode
            val reason: String = ProxyConfigHelper.getFailureMsg(code)
            AppLogger.d(TAG, "mProxyUiEventObserver/onChanged() NEW_GAME_ACC fromType = ${fromType}" +
                    ", mSwitchCityBean = ${SwitchStateHolder.selectedCity}" +
                    ", succeed = ${succeed}" +
                    ", reason = ${reason}" +
                    ", duration = ${duration}" +
                    ", gameId = ${gameId}" +
                    ", code = ${code}")
            // Uploads the end-of-switch record, using the city, source, outcome, duration and
            // previous region captured when the switch started.
            NodeSwitchHelper.uploadNodeSwitchStart(SwitchStateHolder.selectedCity, fromType, "结束切换",
                succeed, reason, duration, gameId, SwitchStateHolder.lastRegion)

            // All holder fields are cleared so that the next switch starts from a clean state.
            SwitchStateHolder.lastRegion = null
            SwitchStateHolder.selectedCity = null
            SwitchStateHolder.lastServer = null
            SwitchStateHolder.lastTimestamp = 0
        }
    }

    /**
     * Only ON_CREATE and ON_DESTROY matter here, and each attaches or detaches both the bus
     * observer and the receiver together.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                LiveDataBus.get().with(ProxyUiEvent.eventKey, ProxyUiEvent::class.java).observeForever(uiEventObserver)
                registerReceiver()
            }
            Lifecycle.Event.ON_DESTROY -> {
                LiveDataBus.get().with(ProxyUiEvent.eventKey, ProxyUiEvent::class.java).removeObserver(uiEventObserver)
                unregisterReceiver()
            }
            else -> {}
        }
    }

    private fun registerReceiver() {
        val packageName = activity.packageName
        val filter = IntentFilter().apply {
            addAction("${packageName}regresh.current.connect.area")
            addAction("$packageName.refresh.proxy.net")
            addAction("$packageName.refresh.proxy.interface")
        }
        // RECEIVER_NOT_EXPORTED is available from API 33 and limits delivery to broadcasts from
        // this app. Older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(receiver, filter)
        }
    }

    private fun unregisterReceiver() {
        // Android throws IllegalArgumentException when this receiver was never registered, so this
        // call depends on ON_CREATE having run first.
        activity.unregisterReceiver(receiver)
    }

    companion object {
        private const val TAG = "ProxyChangedHelper"
    }
}
