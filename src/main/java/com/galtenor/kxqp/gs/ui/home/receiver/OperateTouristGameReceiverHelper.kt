/*
 * Listens, for as long as the host lifecycle lasts, for an app-private broadcast whose action is
 * the package name plus ".operate_tourist_game", and turns it into a delete, launch or
 * download-status change for the app named by the "pkg" extra. The lifecycle callbacks register
 * the receiver on ON_CREATE and unregister it on ON_DESTROY. Launch requests go through
 * handleOperateIntent, which either queues the separate com.exce.wv flow or decides between
 * launching at once and showing the master dialog first. Delete requests are forwarded to
 * launcherCallback, which the owner must set beforehand.
 */
package com.galtenor.kxqp.gs.ui.home.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.android.app.util.log.AppLogger
import com.galtenor.kxqp.gs.launch.LaunchViewModel
import com.galtenor.kxqp.gs.multi.down.DownManager
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.component.launcher.GameLauncherPresenter
import com.galtenor.kxqp.gs.ui.home.helper.AppIconClickHelper
import com.galtenor.kxqp.gs.ui.home.helper.HomeNaviHelper
import com.galtenor.kxqp.gs.ui.home.helper.SwitchStateHolder
import com.galtenor.kxqp.gs.util.GameTypeHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository

class OperateTouristGameReceiverHelper(
    private val activity: FragmentActivity,
    private val launchViewModel: LaunchViewModel,
    private val appIconClickHelper: AppIconClickHelper
) : LifecycleEventObserver {

    companion object {
        private const val TAG = "OperateTouristGame"
    }

    /**
     * Secondary entry point for fragments; the activity is taken with requireActivity, so it
     * throws if the fragment is not yet attached.
     */
    constructor(
        fragment: Fragment,
        launchViewModel: LaunchViewModel,
        appIconClickHelper: AppIconClickHelper
    ) : this(fragment.requireActivity(), launchViewModel, appIconClickHelper) {
        this.fragment = fragment
    }

    private var fragment: Fragment? = null

    /**
     * Stays null until the owner assigns it; while null, act 2 broadcasts are received but do
     * nothing, because of the safe calls.
     */
    var launcherCallback: GameLauncherPresenter? = null

    /**
     * Created lazily without synchronization, which relies on registerReceiver and
     * unregisterReceiver running on the lifecycle's thread, so both see the same instance.
     */
    private val receiver: BroadcastReceiver by lazy(mode = LazyThreadSafetyMode.NONE) {
        object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                AppLogger.d(TAG, "OperateTouristGame/onReceive:thread(${Thread.currentThread().name}) OPERATE_TOURIST_GAME")
                // A missing "act" extra defaults to 0, which matches no branch below, so such a
                // broadcast is ignored after the lookup.
                val act = intent.getIntExtra("act", 0)
                val pkg = intent.getStringExtra("pkg")
                // An unknown package ends handling here, so no branch runs without app info.
                val newAppInfo = AppRepository.getInstance(activity).getAppByPackage(pkg) ?: return
                // Overwrites the flag on the repository's app info with the broadcast's value,
                // defaulting to false, before any branch reads it.
                newAppInfo.isAutoStart = intent.getBooleanExtra("isAutoStart", false)

                AppLogger.d(
                    TAG,
                    "OperateTouristGame/onReceive:thread(${Thread.currentThread().name}) act($act) $newAppInfo"
                )
                when (act) {
                    2 -> {
                        AppLogger.d(TAG, "OperateTouristGame/onReceive:thread(%s) APP_ACT_DELETE ${Thread.currentThread().name}")
                        // The dialog path is the default; only an explicit showDialog=false calls
                        // deleteApp directly.
                        if (intent.getBooleanExtra("showDialog", true)) {
                            // 显示弹窗
                            launcherCallback?.markApp(newAppInfo)
                        } else {
                            // 不显示弹窗
                            launcherCallback?.deleteApp(newAppInfo)
                        }
                    }

                    1 -> {
                        handleOperateIntent(intent, newAppInfo)
                    }

                    3, 4 -> {
                        DownManager.getInstance(activity).changeDownloadStatus(newAppInfo)
                    }
                }
            }

        }
    }

    /**
     * Decides how a launch request proceeds; every path except the early cancel ends in a click
     * handler, the dialog or the queued com.exce.wv launch.
     */
    private fun handleOperateIntent(intent: Intent, newAppInfo: GaltenorAppInfo) {
        val pkg: String = newAppInfo.appPackageName
        // com.exce.wv 走单独的启动流程
        if (TextUtils.equals(pkg, "com.exce.wv")) {
            val isAutoStart = newAppInfo.isAutoStart
            launchWithAutoStart(intent, isAutoStart)
            return
        }

        // 强制启动时清除记录；否则已记录的包取消本次启动
        if (intent.getBooleanExtra("forceStart", false)) {
            SwitchStateHolder.shownKeys.remove(pkg)
        } else if (SwitchStateHolder.shownKeys.contains(pkg)) {
            SwitchStateHolder.shownKeys.remove(pkg)
            Log.e(TAG, "operateOpen: canceled by gameStartByHand")
            return
        }

        val fromPage = intent.getStringExtra("page")
        val bundle = Bundle()
        bundle.putString("pkg", pkg)
        bundle.putString("path", newAppInfo.path)
        // The page extra is copied into the bundle and the app info only when non-empty, so an
        // empty or missing page leaves any earlier fromPage as it was.
        if (!StringUtils.isEmpty(fromPage)) {
            bundle.putString("page", fromPage)
            newAppInfo.fromPage = fromPage
        }

        // When the flag check passes, the dialog is skipped and the icon click runs with false;
        // otherwise the click runs only after the dialog reports a result.
        if (GameTypeHelper.getInstance().isVipFlag128(pkg, activity)) {
            appIconClickHelper.onAppIconClick(newAppInfo, false)
        } else {
            launchViewModel.showMasterDialog(bundle) { result ->
                onLaunchResult(newAppInfo, result)
            }
        }
    }

    /**
     * Only result 2 goes on to the icon click, this time with true; any other result ends the
     * launch silently.
     */
    private fun onLaunchResult(appInfo: GaltenorAppInfo, result: Int) {
        if (result == 2) {
            appIconClickHelper.onAppIconClick(appInfo, true)
        }
    }

    /**
     * Queues the launch on ThreadPool.serial instead of running it inside onReceive, so successive
     * requests run one after another in arrival order.
     */
    private fun launchWithAutoStart(intent: Intent, isAutoStart: Boolean) {
        ThreadPool.serial {
            launchTouristWv(intent, isAutoStart)
        }
    }

    /**
     * 读取账号与链接参数并启动 com.exce.wv
     */
    private fun launchTouristWv(intent: Intent, isAutoStart: Boolean) {
        val accountAffinity = intent.getIntExtra("accountAffinity", 0)
        val commonUrl = intent.getStringExtra("commonUrl")
        AppLogger.d(TAG, "onCreate extras: $accountAffinity commonUrl:$commonUrl")
        val appInfo = AppRepository.getInstance(activity)
            .getAppByPackage("com.exce.wv")
        appInfo?.let {
            // Reapplies the auto-start flag read from the broadcast to the app info just looked
            // up, so the launch uses the broadcast's value.
            it.isAutoStart = isAutoStart
            HomeNaviHelper.startAppGame2(activity, launchViewModel, it, 0, accountAffinity, commonUrl)
        }
    }

    /**
     * Lifecycle owners replay earlier events to observers added late, so adding this observer
     * after creation still registers the receiver.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_CREATE -> registerReceiver()
            Lifecycle.Event.ON_DESTROY -> unregisterReceiver()
            else -> {}
        }
    }

    private fun registerReceiver() {
        // RECEIVER_NOT_EXPORTED means only broadcasts sent from this app or the system can reach
        // the receiver.
        ContextCompat.registerReceiver(
            activity,
            receiver,
            IntentFilter(activity.packageName + ".operate_tourist_game"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    private fun unregisterReceiver() {
        activity.unregisterReceiver(receiver)
    }
}
