/*
 * Tracks Wi-Fi and mobile-data connectivity for a host activity or fragment and reacts when either
 * changes by pausing, resuming or re-flagging downloads, refreshing proxy, switch and server-date
 * state, and pushing switcher states to a PluginPresenter. As a lifecycle observer it registers a
 * connectivity broadcast receiver on ON_CREATE and unregisters it on ON_DESTROY. Each broadcast is
 * handed to ThreadPool.serial, where onNetworkChanged compares fresh readings against the cached
 * mobileDataUsable, wifiUsable and networkState fields. Presenter updates, dialog dismissal and
 * the AB-test refresh are posted back with ThreadPool.mainThread, while repository lookups and the
 * server-date refresh go to ThreadPool.io.
 */
package com.galtenor.kxqp.gs.ui.home.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.app.util.log.AppLogger
import com.galtenor.kxqp.gs.game.GameAttributesHelper
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.multi.down.DownManager
import com.galtenor.kxqp.gs.service.ProxyDelayService
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo
import com.galtenor.kxqp.gs.ui.abtestap.ui.AbTestLauncher
import com.galtenor.kxqp.gs.ui.home.GoogleServiceViewModel
import com.galtenor.kxqp.gs.ui.home.helper.HomeCommonHelper
import com.galtenor.kxqp.gs.ui.home.helper.HomeNaviHelper
import com.galtenor.kxqp.gs.ui.home.presenter.PluginPresenter
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.ApiParamBuilder
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.gs.util.PluginUtil
import com.galtenor.kxqp.gs.util.SwitchConfig
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.util.CacheLoader
import com.galtenor.kxqp.util.IpInfoUtil
import com.mibelor.ggspace.main.R

class NetworkChangeReceiverHelper(private val activity: FragmentActivity) : LifecycleEventObserver {

    /**
     * Scoped to the activity, so a helper built from a fragment shares it with the activity; it
     * supplies the update mode and the unfinished install list.
     */
    private val viewModel =
        ViewModelProviders.of(activity).get(GoogleServiceViewModel::class.java)
    /**
     * Lazy without synchronization; it is first touched from registerReceiver inside a lifecycle
     * callback.
     */
    private val receiver: ConnectivityReceiver by lazy(LazyThreadSafetyMode.NONE) {
        ConnectivityReceiver(this)
    }
    private var pluginPresenter: PluginPresenter? = null
    /**
     * Cached last readings, false until refreshNetworkFlags fills them on ON_CREATE; a broadcast
     * that matches both only reaches the early return in onNetworkChanged.
     */
    private var mobileDataUsable: Boolean = false
    private var wifiUsable: Boolean = false
    private var fragment: Fragment? = null
    /**
     * 1 for Wi-Fi, 0 for mobile data only, -1 while unknown; it keeps its last connected value
     * when the network drops, so after the first connection it is never set back to -1.
     */
    private var networkState = -1

    /**
     * requireActivity throws if the fragment is not attached, so this constructor needs an
     * attached fragment.
     */
    constructor(fragment: Fragment) : this(fragment.requireActivity()) {
        this.fragment = fragment
    }

    /**
     * Until this is set, every presenter update, switcher tip and dialog dismissal is skipped.
     */
    fun setPluginPresenter(pluginPresenter: PluginPresenter) {
        this.pluginPresenter = pluginPresenter
    }

    /**
     * Runs on ThreadPool.serial from ConnectivityReceiver; the finished check is repeated because
     * the activity may end between the broadcast and this task.
     */
    private fun onNetworkChanged(context: Context) {
        if (ActivityUtils.isContextFinished(context)) {
            return
        }
        val mobileDataUsable = NetworkStateUtils.isMobileConnected(context)
        val wifiUsable = NetworkStateUtils.isWifiConnected(context)
        // The cache flag and IPv4 info are refreshed on every broadcast, before the
        // unchanged-state early return.
        if (mobileDataUsable || wifiUsable) {
            CacheLoader.setNetworkAvailable(true)
            IpInfoUtil.initIpv4Info(context)
        } else {
            CacheLoader.setNetworkAvailable(false)
        }
        val isMobileDataChanged: Boolean = mobileDataUsable != this.mobileDataUsable
        val isWifiChanged: Boolean = wifiUsable != this.wifiUsable
        AppLogger.d(
            TAG,
            "onNetworkChanged:thread(${Thread.currentThread().name}) mobileDataUsable($mobileDataUsable) wifiUsable($wifiUsable) " +
                    "isMobileDataChanged($isMobileDataChanged) isWifiChanged($isWifiChanged)"
        )
        var isDownloadTaskChanged = false
        // Neither flag moved: only seed networkState if it is still unknown, then skip all
        // download handling.
        if (!isMobileDataChanged && !isWifiChanged) {
            if (networkState == -1) {
                if (wifiUsable) networkState = 1
                else if (mobileDataUsable) networkState = 0
            }
            return
        }
        val newNetworkState: Int
        newNetworkState = if (wifiUsable) {
            1
        } else if (mobileDataUsable) {
            0
        } else {
            -1
        }
        // Example: Wi-Fi to none keeps networkState 1, so returning to Wi-Fi gives false; mobile
        // to none keeps 0, so reconnecting mobile also gives false and lands in the else branch
        // below, while Wi-Fi to mobile gives true.
        val isNetworkChanged: Boolean = networkState != newNetworkState
        if (newNetworkState != -1) {
            networkState = newNetworkState
        }
        this.wifiUsable = wifiUsable
        this.mobileDataUsable = mobileDataUsable
        // Read once and handed to each presenter update in this call.
        val unFinishedInstallList =
            viewModel.getUnFinishInstallList()
        // Mobile data just came up; if the else branch below also runs, resetRuntimeState and
        // scheduleIoRefresh are called twice in one change, e.g. mobile to none to mobile.
        if (isMobileDataChanged && this.mobileDataUsable) {
            resetRuntimeState()
            scheduleIoRefresh()
        }
        // Taken when nothing is connected, or when mobile data is the only link and networkState
        // held anything but 0, such as 1 after Wi-Fi or -1 before any connection.
        if (!this.wifiUsable && (!this.mobileDataUsable || isNetworkChanged)) {
            // 网络不可用或者切换到移动网络
            AppLogger.d(TAG, "onNetworkChanged: updateOrInstall: " + getDownloadState())
            // Plugin downloads are paused on the serial pool, while non-plugin entries are moved
            // to state 4 by updateDownloadState.
            resetDownloadStates()
            notifyPresenterState(2, unFinishedInstallList)
            ThreadPool.mainThread { updateNetworkTips() }
            updateDownloadState(4)
            // The toast appears only when mobile data is up and at least one download entry
            // exists.
            if (mobileDataUsable) {
                val beanMap =
                    DownManager.getInstance(activity).getDownloadBeanMap()
                if (beanMap.isNotEmpty()) {
                    ToastUtil.showToast(
                        activity,
                        activity.getString(R.string.traffic_saving_mode_enabled)
                    )
                }
            }
        } else {
            // Some network is usable and the pause path above was not required.
            resetRuntimeState()
            scheduleIoRefresh()
            //有网络
            if (getDownloadState() == 0) {
                notifyPresenterState(7, unFinishedInstallList)
            } else {
                notifyPresenterState(1, unFinishedInstallList)
            }
            val hasDownloadTask = hasValidDownloadEntry()
            AppLogger.d(
                TAG,
                "onNetworkChanged: alreadyDownload: $hasDownloadTask, unFinished = $unFinishedInstallList"
            )
            // No plugin entry and nothing unfinished: mode 1 dismisses the network dialog and
            // reloads service info, mode 0 triggers a plugin update, other modes do nothing.
            if (!hasDownloadTask && unFinishedInstallList.isEmpty()) {
                if (getDownloadState() == 1) {
                    notifyPresenterState(
                        1, null
                    )
                    ThreadPool.mainThread { dismissDialog() }
                    viewModel.getGoogleServiceInfo()
                } else if (getDownloadState() == 0) {
                    notifyPresenterState(
                        7, null
                    )
                    viewModel.updateGooglePlugin()
                }
            } else if (unFinishedInstallList.isNotEmpty()) {
                viewModel.downloadAllPlugin()
                BiUploadHelper.getInstance().reportPluginPauseState(activity, "网络原因",true)
                isDownloadTaskChanged = true
            }
            // updateDownloadState(2) always runs; the toast shows only on Wi-Fi and only if an
            // entry moved or plugin downloads were restarted.
            if (updateDownloadState(2) or isDownloadTaskChanged) {
                if (this.wifiUsable) {
                    ToastUtil.showToast(
                        activity,
                        activity.getString(R.string.tips_wifi_auto_download)
                    )
                }
            }
            // Shown on every change handled here while mobile data is up, even when Wi-Fi is also
            // up.
            if (this.mobileDataUsable) {
                ToastUtil.showToast(
                    activity,
                    activity.getString(R.string.download_wifi_mobile)
                )
            }
        }
        //网络状态改变
        val switchConfig = SwitchConfig.getInstance(activity)
        // Runs for every change that passed the early return, in either branch.
        if (switchConfig.isSwitcherEnabled) {
            if (!GameOrderRepo.instance.hasRecommendApps()) GameOrderRepo.instance.loadRecommendApps()
            ThreadPool.mainThread { refreshAbTestUi() }
        }
    }

    /**
     * Moves each non-plugin entry whose state differs from status into status and returns true if
     * at least one moved; each moved entry gets its error counters cleared, a report queued, and a
     * local broadcast with the new state and package.
     */
    private fun updateDownloadState(status: Int): Boolean {
        val downManager = DownManager.getInstance(activity)
        val downloadBeanMap = downManager.getDownloadBeanMap()
        var needShowWifiTips = false
        for (key in downloadBeanMap.keys) {
            val downloadBean = downloadBeanMap[key]
            if (downloadBean != null) {
                val pluginIndex = PluginUtil.getPluginIndex(downloadBean.packageName)
                if (pluginIndex == -1 && downloadBean.downloadState != status) {
                    // Resuming to 2 from state 4 with sub-state 1 leaves mainland games untouched;
                    // other transitions skip this lookup.
                    if (status == 2 && downloadBean.downloadState == 4 && downloadBean.downloadSubState == 1) {
                        // 不处理国内游戏
                        val appByPackage =
                            AppRepository.getInstance(activity).getAppByPackage(key)
                        if (appByPackage != null && appByPackage.isMainLandGame()) {
                            continue
                        }
                    }
                    needShowWifiTips = true
                    downloadBean.downloadErrorCount = 0
                    downloadBean.downloadTaskErrorCount.clear()
                    syncAppDownloadStatus(downloadBean.packageName)
                    downManager.switchState(downloadBean.name, status, 0)

                    val intent = Intent()
                    // The action is prefixed with the app package, and the extras sit in a Bundle
                    // under the key "bundle", carrying "state" and "pkg".
                    intent.action = "${activity.packageName}.download.notify.state"
                    val bundle = Bundle()
                    bundle.putInt("state", status)
                    bundle.putString("pkg", downloadBean.packageName)
                    intent.putExtra("bundle", bundle)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                }
            }
        }
        return needShowWifiTips
    }

    /**
     * Posted to the main thread; a null presenter makes it a no-op, and a null list is passed on
     * unchanged.
     */
    private fun notifyPresenterState(state: Int, unFinishedInstallList: List<Int>?) {
        ThreadPool.mainThread {
            pluginPresenter?.updateSwitchState(state, unFinishedInstallList)
        }
    }

    /**
     * Reads the stored app on the io pool and reports only download statuses 2 and 4, each with
     * its own reason; other statuses and unknown packages send nothing.
     */
    private fun syncAppDownloadStatus(pkg: String) {
        ThreadPool.io {
            val bean = AppRepository.getInstance(activity).getAppByPackage(pkg)
            if ((bean != null)) {
                when (bean.downloadStatus) {
                    2 -> {
                        BiUploadHelper.getInstance()
                            .reportAppResume(activity.applicationContext, bean, "网络变化自动暂停")
                    }
                    4 -> {
                        BiUploadHelper.getInstance()
                            .reportAppResume(activity.applicationContext, bean, "网络变化自动恢复")
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Returns true as soon as any entry maps to a plugin index; a null bean passes a null package
     * name to getPluginIndex.
     */
    private fun hasValidDownloadEntry(): Boolean {
        val downManager = DownManager.getInstance(activity)
        val downloadBeanMap = downManager.getDownloadBeanMap()
        for (key in downloadBeanMap.keys) {
            val downloadBean = downloadBeanMap[key]
            val pluginIndex = PluginUtil.getPluginIndex(downloadBean?.packageName)
            if (pluginIndex != -1) {
                return true
            }
        }
        return false
    }

    /**
     * Called when mobile data comes up and whenever the connected branch runs, restarting the
     * proxy delay check and re-pulling proxy config, switches and game attributes.
     */
    private fun resetRuntimeState() {
        ProxyDelayService.startLocalProxyDelayCheck(activity)
        HomeNaviHelper.refreshProxyConfig(activity)
        SwitchConfig.getInstance(activity).pullSwitch(ApiParamBuilder.buildCommonRequestParams(activity))
        GameAttributesHelper.getInstance().initAttrs2(activity, true)
    }

    private fun scheduleIoRefresh() {
        ThreadPool.io {
            HomeCommonHelper.refreshServerDate(activity)
        }
    }

    /**
     * Read from the ViewModel on each call rather than cached here.
     */
    private fun getDownloadState(): Int {
        return viewModel.getUpdateMode()
    }

    /**
     * Only plugin entries, index 0 or more, are paused; non-plugin entries are left to
     * updateDownloadState.
     */
    private fun resetDownloadStates() {
        ThreadPool.serial {
            val downManager =
                DownManager.getInstance(activity)
            val downloadBeanMap =
                downManager.getDownloadBeanMap()
            for (entry in downloadBeanMap.entries) {
                val downloadBean = entry.value
                if (downloadBean != null) {
                    val pluginIndex = PluginUtil.getPluginIndex(downloadBean.packageName)
                    if (pluginIndex >= 0) {
                        downManager.pauseDownload(entry.key, 0)
                    }
                }
            }
        }
    }

    /**
     * Queued on the same serial pool as broadcast handling, giving the cached flags a baseline
     * that later broadcasts are compared against.
     */
    private fun refreshNetworkFlags() {
        ThreadPool.serial {
            mobileDataUsable = NetworkStateUtils.isMobileConnected(activity)
            wifiUsable = NetworkStateUtils.isWifiConnected(activity)
        }
    }

    /**
     * Ties the receiver to the observed lifecycle; all other events are ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                registerReceiver()
                refreshNetworkFlags()
            }
            Lifecycle.Event.ON_DESTROY -> {
                unregisterReceiver()
            }
            else -> {}
        }
    }

    /**
     * Runs on the main thread; mode 0 sets switcher state 8, mode 1 sets 2 and reports a network
     * pause, other modes change nothing.
     */
    private fun updateNetworkTips() {
        pluginPresenter?.let {
            if (getDownloadState() == 0) {
                it.setSwitcherState(8)
            } else if (getDownloadState() == 1) {
                it.setSwitcherState(2)
                BiUploadHelper.getInstance().reportPluginPauseState(activity, "网络原因",false)
            }
        }
    }

    private fun refreshAbTestUi() {
        AbTestLauncher.onCardResume()
    }

    private fun registerReceiver() {
        activity.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun unregisterReceiver() {
        activity.unregisterReceiver(receiver)
    }

    private fun dismissDialog() {
        pluginPresenter?.netStateDialog?.dismiss()
    }

    /**
     * Holds the helper, so while registered it keeps the helper and its activity reachable until
     * ON_DESTROY unregisters it.
     */
    private class ConnectivityReceiver(private val helper: NetworkChangeReceiverHelper) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts arriving while the activity is not alive are dropped rather than queued.
            if (ActivityUtils.isActivityAlive(helper.activity)) {
                ThreadPool.serial {
                    helper.onNetworkChanged(helper.activity)
                }
            }
        }
    }

    companion object {
        private const val TAG = "NetworkChangeReceiver"
    }
}
