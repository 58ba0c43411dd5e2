/*
 * Listens on the local broadcast manager for two app-private actions, a download state change and
 * an uninstall notice, and answers each qualifying one by refreshing account, recommendation,
 * switch and home-screen data on ThreadPool.io. Registration follows a lifecycle: addToLifecycle
 * attaches the observer, onCreate registers the receiver with intentFilter, and onDestroy or
 * removeFromLifecycle unregisters it. onReceive filters each broadcast, then hands the work to
 * runInstallTasks or runUninstallTasks. sendUninstallBroadcast sends the second action.
 */
package com.galtenor.kxqp.gs.ui.abtestap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.app.util.log.AppLogger
import com.galtenor.kxqp.gs.exchange.AbInstallNotifier
import com.galtenor.kxqp.gs.exchange.AbInstallRecorder
import com.galtenor.kxqp.gs.exchange.AbPackageHelper
import com.galtenor.kxqp.gs.exchange.PopTipSettings
import com.galtenor.kxqp.gs.ui.abtestap.account.AccountFunRepo
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo
import com.galtenor.kxqp.gs.ui.home.MainFragment
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.AccountUtils
import com.galtenor.kxqp.gs.util.ApiParamBuilder
import com.galtenor.kxqp.gs.util.PluginUtil
import com.galtenor.kxqp.gs.util.ViewSwitcher
import com.zero.support.core.AppContext
import bus.EventBus
import stats.GameStats

class GameInstallOrUninstallHandler(private val context: Context) : DefaultLifecycleObserver {

    /**
     * Both actions are built from the app's package name, and the second has no dot before
     * "uninstall". onReceive and sendUninstallBroadcast compare against exactly these strings, so
     * any change must be made in all three places.
     */
    private val intentFilter: IntentFilter = IntentFilter().apply {
        addAction(AppContext.getContext().packageName + ".download.notify.state")
        addAction(AppContext.getContext().packageName + "uninstall.notify.state")
    }

    private val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        /**
         * 处理安装游戏后的相关操作
         */
        private fun runInstallTasks(context: Context?, pkg: String?) {
            AccountUtils.setInstallFlag(false)
            EventBus.getInstance().post(NotifyMixCardItem(0))
            GameOrderRepo.instance.loadRecommendApps()
            ViewSwitcher.getInstance(context).pullSwitch(ApiParamBuilder.buildCommonRequestParams(context))

            AccountFunRepo.instance.refresh()
            MainFragment.getInstance()?.reloadHomeData()
            AbInstallRecorder.record(pkg)

            AbInstallNotifier.notifyChanged()

            GameStats.refresh()
            AbPackageHelper.onInstalled(pkg)
        }

        /**
         * 处理卸载游戏后的相关操作
         */
        private fun runUninstallTasks(pkg: String?, context: Context?) {
            // Repeats the install refresh without the flag, event, recording and stats steps. It
            // starts by telling AccountUtils the package is gone and ends by dropping the
            // package's pop-tip settings.
            AccountUtils.onGameUninstalled(pkg)
            GameOrderRepo.instance.loadRecommendApps()
            ViewSwitcher.getInstance(context).pullSwitch(ApiParamBuilder.buildCommonRequestParams(context))
            AccountFunRepo.instance.refresh()
            MainFragment.getInstance()?.reloadHomeData()

            PopTipSettings.remove(pkg ?: "")
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (action == AppContext.getContext().packageName + ".download.notify.state") {
                //安装
                val bundle = intent?.getBundleExtra("bundle")
                // A missing intent or bundle gives state -1, which never passes the install check,
                // so such a broadcast is only logged.
                val state = bundle?.getInt("state") ?: -1
                val pkg = bundle?.getString("pkg") ?: ""
                AppLogger.d("GameInstallOrUninstallHandler", "install game pkg:$pkg state:$state")
                // Install work runs only for state 5, and only when PluginUtil reports the package
                // as none of a web package, a registered plugin or a preinstalled package.
                if (state == 5
                    && !PluginUtil.isWebPackage(pkg) && !PluginUtil.isRegisteredPlugin(
                        pkg
                    ) && !PluginUtil.isPreinstalledPackage(pkg)
                ) {
                    // The tasks go to ThreadPool.io instead of running inside onReceive. The
                    // receiver's context is captured for them.
                    ThreadPool.io { runInstallTasks(context, pkg) }
                }
            } else if (action == AppContext.getContext().packageName + "uninstall.notify.state") {
                //卸载
                val pkg = intent?.getStringExtra("pkg")
                AppLogger.d("GameInstallOrUninstallHandler", "uninstall game pkg:$pkg ")
                if (!PluginUtil.isWebPackage(pkg) && !PluginUtil.isRegisteredPlugin(pkg) && !PluginUtil.isPreinstalledPackage(pkg)) {
                    ThreadPool.io { runUninstallTasks(pkg, context) }
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastReceiver)
    }

    /**
     * An observer added to a lifecycle already at CREATED or later has onCreate replayed on
     * addition, so a late addToLifecycle call still registers the receiver.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastReceiver, intentFilter)
    }

    fun addToLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    fun removeFromLifecycle(lifecycle: Lifecycle) {
        // Removing the observer delivers no further events, so onDestroy's unregister does not run
        // through this call; the receiver is unregistered here instead.
        lifecycle.removeObserver(this)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastReceiver)
    }

    companion object {
        /**
         * Uses the same uninstall action string as the filter and puts the package under "pkg",
         * the key onReceive reads.
         */
        fun sendUninstallBroadcast(context: Context, pkg: String) {
            val broadcastIntent = Intent(context.packageName + "uninstall.notify.state").apply {
                putExtra("pkg", pkg)
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent)
        }
    }
}
