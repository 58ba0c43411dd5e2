/*
 * Listens for four package-prefixed broadcasts while its lifecycle owner is alive, and launches
 * the app that was waiting once a VM download or VM check ends. The owner must add this object as
 * an observer. ON_CREATE registers one lazily built receiver, and ON_DESTROY unregisters that same
 * receiver. Each action goes to one handler, and the handlers share state through
 * SwitchStateHolder: notifyPending is cleared, pendingTag names the waiting package and is emptied
 * once AppIconClickHelper has been asked to open it, and lastNodeName is reset. A finished VM
 * download only clears the pending flag and launches nothing.
 */
package com.galtenor.kxqp.gs.ui.home.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.android.app.util.log.AppLogger
import com.galtenor.kxqp.DownloadTask
import com.galtenor.kxqp.gs.ui.home.helper.AppIconClickHelper
import com.galtenor.kxqp.gs.ui.home.helper.SwitchStateHolder
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.repository.AppRepository

/**
 * 启动游戏相关广播处理 Helper
 *
 * 负责处理 VM 下载状态变化广播 (download.finished / download.error / ACTION_HAS_NEW_VM /
 * auto_open_last_install_app),并通过 [AppIconClickHelper] 启动等待中的应用。
 */
class LaunchGameReceiverHelper(
    private val activity: FragmentActivity,
    private val appIconClickHelper: AppIconClickHelper,
) : LifecycleEventObserver {

    /**
     * For fragment hosts. requireActivity throws if the fragment is not attached yet, so build
     * this helper no earlier than onAttach.
     */
    constructor(
        fragment: Fragment,
        appIconClickHelper: AppIconClickHelper,
    ) : this(fragment.requireActivity(), appIconClickHelper) {
        this.fragment = fragment
    }

    private var fragment: Fragment? = null

    /**
     * Built on first access and then reused, so registerReceiver and unregisterReceiver see the
     * same object. NONE skips locking because both are reached from lifecycle callbacks on the
     * main thread.
     */
    private val receiver by lazy(LazyThreadSafetyMode.NONE) { ActionReceiver() }

    private inner class ActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val intentPrefix = context.packageName
            val action = intent.action
            // Each action string is built exactly as in registerReceiver, and the last one joins
            // the package name with no dot. Change both places together, or a broadcast can pass
            // the filter but match no branch here.
            when (action) {
                intentPrefix + ".download.finished" -> onDownloadFinished(intent)
                intentPrefix + ".download.error" -> onDownloadError(intent)
                intentPrefix + ".ACTION_HAS_NEW_VM" -> onHasNewVm(intent)
                intentPrefix + "auto_open_last_install_app" -> openLastInstallApp()
            }
        }
    }

    /**
     * VM 下载完成
     */
    private fun onDownloadFinished(intent: Intent) {
        val type = intent.getStringExtra("type")
        AppLogger.d(TAG, "onReceive FINISH_INTENT :VM_ RECEIVE  type = $type")
        // A missing type or a non-VM type only logs. A VM download clears the pending notice but
        // leaves pendingTag and lastNodeName untouched.
        if (!StringUtils.isEmpty(type)) {
            if (type == DownloadTask.TYPE_VM) {
                SwitchStateHolder.notifyPending = false
            }
        }
    }

    /**
     * VM 下载错误
     */
    private fun onDownloadError(intent: Intent) {
        val type = intent.getStringExtra("type")
        AppLogger.d(TAG, "onReceive ERROR_INTENT:VM_ RECEIVE  type = $type")
        // Non-VM errors are ignored. For a VM error, the app named by pendingTag is started now
        // instead of waiting any longer.
        if (type == DownloadTask.TYPE_VM) {
            SwitchStateHolder.notifyPending = false
            val pkg = SwitchStateHolder.pendingTag
            if (pkg.isNotBlank()) {
                AppLogger.d(TAG, "onReceive ERROR_INTENT:VM_ skipWhileNeeDownloadPkg apk is $pkg")
                // If the package is not in AppRepository, the method returns here, so pendingTag
                // and lastNodeName keep their values.
                val app = AppRepository.getInstance(activity).getAppByPackage(pkg) ?: return
                AppLogger.d(TAG, "onReceive ERROR_INTENT:VM_ startGame1 $pkg")
                appIconClickHelper.onAppIconClick(app, false)
                // Cleared only after the launch call, so a later broadcast finds an empty tag and
                // does not start the same app again.
                SwitchStateHolder.pendingTag = ""
            }
            SwitchStateHolder.lastNodeName = null
        }
    }

    /**
     * 检测到新 VM 版本
     */
    private fun onHasNewVm(intent: Intent) {
        val sp = activity.getSharedPreferences("kxqp", Context.MODE_MULTI_PROCESS)
        // Used only in the log line below; the decision depends on hasNewJar alone.
        val nForceUpdate = sp.getInt("sp_key_update_force_update_vm", 0)
        val hasNewJar = intent.getBooleanExtra("hasNewJar", false)
        val pkg = SwitchStateHolder.pendingTag
        AppLogger.d(
            TAG,
            "onReceive:VM_ newvm  forceUpdate = $nForceUpdate  skipWhileNeeDownloadVm  " +
                "$pkg  hasNewJar   $hasNewJar"
        )
        // When hasNewJar is true, nothing changes, so notifyPending and pendingTag stay set. When
        // it is false or the extra is missing, the waiting app is launched as in onDownloadError.
        if (!hasNewJar) {
            SwitchStateHolder.notifyPending = false
            if (pkg.isNotBlank()) {
                AppLogger.d(
                    TAG,
                    "onReceive ACTION_HAS_NEW_VM:VM_ skipWhileNeeDownloadPkg apk is $pkg"
                )
                val app = AppRepository.getInstance(activity).getAppByPackage(pkg) ?: return
                AppLogger.d(TAG, "onReceive ACTION_HAS_NEW_VM:VM_ startGame2 $pkg")
                appIconClickHelper.onAppIconClick(app, false)
                SwitchStateHolder.pendingTag = ""
            }
            SwitchStateHolder.lastNodeName = null
        }
    }

    /**
     * 打开最近安装的 app
     */
    private fun openLastInstallApp() {
        // Runs for every such broadcast, with no type check and no extra check.
        SwitchStateHolder.notifyPending = false
        val pkg = SwitchStateHolder.pendingTag
        if (pkg.isNotBlank()) {
            AppLogger.d(
                TAG,
                "onReceive ACTION_OPEN_LAST_INSTALL_APP:VM_ skipWhileNeeDownloadPkg apk is $pkg"
            )
            val app = AppRepository.getInstance(activity).getAppByPackage(pkg) ?: return
            AppLogger.d(TAG, "onReceive ACTION_OPEN_LAST_INSTALL_APP:VM_ startGame3 $pkg")
            appIconClickHelper.onAppIconClick(app, false)
            SwitchStateHolder.pendingTag = ""
            // Unlike the other two launch paths, lastNodeName is reset only when a pending app was
            // found and started. An empty pendingTag leaves it as it was.
            SwitchStateHolder.lastNodeName = null
        }
    }

    // ========== 生命周期 ==========

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> registerReceiver()
            Lifecycle.Event.ON_DESTROY -> unregisterReceiver()
            else -> {}
        }
    }

    private fun registerReceiver() {
        val intentPrefix = activity.packageName
        val intentFilter = IntentFilter()
        intentFilter.addAction(intentPrefix + ".download.finished")
        intentFilter.addAction(intentPrefix + ".download.error")
        intentFilter.addAction(intentPrefix + ".ACTION_HAS_NEW_VM")
        intentFilter.addAction(intentPrefix + "auto_open_last_install_app")
        ContextCompat.registerReceiver(
            activity,
            receiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    private fun unregisterReceiver() {
        // Reached on ON_DESTROY. The platform throws if this receiver is not registered, so this
        // call relies on ON_CREATE having registered it on the same activity.
        activity.unregisterReceiver(receiver)
    }

    companion object {
        private const val TAG = "LaunchGameReceiver"
    }
}
