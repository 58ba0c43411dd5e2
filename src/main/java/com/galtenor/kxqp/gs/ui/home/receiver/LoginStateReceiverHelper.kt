/*
 * Reacts to the app's login and logout broadcasts while its lifecycle owner is alive, refreshing
 * account, VIP, BI and routing state. Lifecycle events drive one lazily created receiver:
 * ON_CREATE registers it and ON_DESTROY unregisters it. The two handlers follow the same outline
 * in mirror form. Each updates the BI real-name parameter, sets or clears the Google and Riot
 * bind-request flags, restarts the VIP countdown, rechecks the private domain, refreshes the
 * launcher for launcher groups A and B, and posts notify_vip_switcher on RxBus. The public
 * launcherCallback and loginCallback are optional and are skipped while null.
 */
package com.galtenor.kxqp.gs.ui.home.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.android.app.util.log.AppLogger
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.manager.BiManager
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.helper.VipCountDownHelper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.component.launcher.GameLauncherPresenter
import com.galtenor.kxqp.gs.ui.home.HomeContract
import com.galtenor.kxqp.gs.ui.home.helper.RegionSwitchHelper
import com.galtenor.kxqp.gs.ui.home.presenter.HeaderBarController
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.ProcessManager
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper
import com.galtenor.kxqp.task.share.DiamondConvertDialog
import com.quick.sdk.passport.PassportManager

/**
 * 登录/登出广播处理 Helper
 *
 * 负责处理 user_login_in / user_login_out 广播。
 */
class LoginStateReceiverHelper(
    private val activity: FragmentActivity,
    private val acceleratePresenter: HeaderBarController,
    private val reginSwitchHelper: RegionSwitchHelper,
) : LifecycleEventObserver {

    /**
     * requireActivity throws unless the fragment is attached, so create this helper from onAttach
     * or later.
     */
    constructor(
        fragment: Fragment,
        acceleratePresenter: HeaderBarController,
        reginSwitchHelper: RegionSwitchHelper,
    ) : this(fragment.requireActivity(), acceleratePresenter, reginSwitchHelper) {
        this.fragment = fragment
    }

    /** 登录状态变化时需要刷新的启动器 */
    var launcherCallback: GameLauncherPresenter? = null

    /** 登录成功时回调的界面 */
    var loginCallback: HomeContract.View2? = null

    private var fragment: Fragment? = null

    /**
     * Created once on first use, so registration and unregistration act on the same instance. The
     * lack of locking relies on both happening in main-thread lifecycle callbacks.
     */
    private val receiver by lazy(LazyThreadSafetyMode.NONE) { ActionReceiver() }

    private inner class ActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val intentPrefix = context.packageName
            val action = intent.action
            // The prefixes must match the ones in registerReceiver. Only these two actions are
            // registered, so no other action reaches this point.
            when (action) {
                intentPrefix + ".user_login_in" -> onLoginSuccess(intent)
                intentPrefix + ".user_login_out" -> onLogout()
            }
        }
    }

    /**
     * 登录成功后的处理
     */
    private fun onLoginSuccess(intent: Intent) {
        AppLogger.d(TAG, "-- 登录 -- ")
        // 实名认证状态
        BiManager.setUserPresetParam("real_name_state", BiUploadHelper.getInstance().getLoginStatus(activity))
        // The diamond conversion dialog work is queued on the serial pool and does not run inside
        // onReceive.
        ThreadPool.serial {
            DiamondConvertDialog.showDiamondConvert(activity)
        }
        // This method hides the progress it shows here only when the one-day VIP flag equals 1.
        // Otherwise it leaves the progress showing.
        loginCallback?.showProgress()

        // 标记需要重新请求账号绑定
        val flagPrefs = SharedPrefsHelper.open(activity, ".sp.common.disposable.flag.info")
        // True marks that the bind state for each account type must be requested again. Logout
        // writes false to the same keys.
        flagPrefs.putBoolean2("sp_key_google_account_bind_need_request", true)
        flagPrefs.putBoolean2("sp_key_riot_account_bind_need_request", true)
        VipCountDownHelper.getInstance(activity).startCountDown()
        val p4 = SharedPrefsHelper.open(activity, "sp_config")
        val getVipState = p4.getInt("sp_key_get_one_day_vip", 0)
        Log.d(TAG, "onReceive: login success  $getVipState")
        // The flag is consumed. For example, a stored 1 leads to hideProgress and then 0 is
        // written, so a second login reads 0 and skips this block.
        if (getVipState == 1) {
            loginCallback?.hideProgress()
            p4.putInt2("sp_key_get_one_day_vip", 0)
        }
        GSUtil.checkPrivateDomain(activity, true)
        val nRequestCode = intent.getIntExtra("KEY_LOGIN_REQUEST_CODE", 0)
        Log.i(TAG, "FRIENDS_PAY nReceive: broadcast  code $nRequestCode")
        // Only request code 1007 in the sender's extra shows the Google account loading view. A
        // missing extra reads as 0 and skips it.
        if (nRequestCode == 1007) {
            GoogleAccountViewWrapper.getInstance().showDefaultLoading(activity)
        }
        // Launchers in other A/B groups get no adapter refresh. Logout applies the same test.
        if (AbTestConfig.isLauncherGroupA() || AbTestConfig.isLauncherGroupB()) {
            launcherCallback?.notifyAdapterChanged()
        }
        RxBus.getInstance().post("notify_vip_switcher")
    }

    /**
     * 登出后的处理
     */
    private fun onLogout() {
        AppLogger.d(TAG, "-- 登出 -- ")
        // 实名认证状态
        BiManager.setUserPresetParam("real_name_state", BiUploadHelper.getInstance().getLoginStatus(activity))
        val preReginVpnType = GSUtil.getRegionType(activity)
        AppLogger.d(TAG, "login out preReginVpnType:$preReginVpnType")
        // Only a region type other than 1 refreshes the boost text on the header bar.
        if (preReginVpnType != 1) {
            acceleratePresenter.refreshBoostText(activity)
        }
        // 清除账号绑定请求标志
        val flagPrefs = SharedPrefsHelper.open(activity, ".sp.common.disposable.flag.info")
        flagPrefs.putBoolean2("sp_key_google_account_bind_need_request", false)
        flagPrefs.putBoolean2("sp_key_riot_account_bind_need_request", false)
        VipCountDownHelper.getInstance(activity).startCountDown()
        PassportManager.clearAccount()
        GSUtil.checkPrivateDomain(activity, true)
        // Process cleanup depends on this result. Only when the switch returns true are the game
        // proxy processes killed, on the IO pool after the serial queue rather than inside
        // onReceive.
        val result2: Boolean = reginSwitchHelper.switchCommonLine()
        if (result2) {
            ThreadPool.ioAfterSerial { ProcessManager.killAllGameProxyProcess(activity) }
        }
        if (AbTestConfig.isLauncherGroupA() || AbTestConfig.isLauncherGroupB()) {
            launcherCallback?.notifyAdapterChanged()
        }
        RxBus.getInstance().post("notify_vip_switcher")
    }

    // ========== 生命周期 ==========

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Other events are ignored. The receiver stays registered from ON_CREATE until ON_DESTROY.
        when (event) {
            Lifecycle.Event.ON_CREATE -> registerReceiver()
            Lifecycle.Event.ON_DESTROY -> unregisterReceiver()
            else -> {}
        }
    }

    private fun registerReceiver() {
        val intentPrefix = activity.packageName
        val intentFilter = IntentFilter()
        intentFilter.addAction(intentPrefix + ".user_login_in")
        intentFilter.addAction(intentPrefix + ".user_login_out")
        ContextCompat.registerReceiver(
            activity,
            receiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    private fun unregisterReceiver() {
        // The platform throws if this receiver is not registered, so this call relies on the
        // earlier ON_CREATE registration with the same activity.
        activity.unregisterReceiver(receiver)
    }

    companion object {
        private const val TAG = "LoginStateReceiver"
    }
}
