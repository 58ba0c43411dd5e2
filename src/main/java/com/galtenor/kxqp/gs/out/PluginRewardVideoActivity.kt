/*
 * A host game opens this activity when its acceleration time runs out, and the activity runs a
 * rewarded-ad cycle for it. On creation it reads the host package and shows the time-used-up
 * dialog. If a previous instance ended with a valid reward, it shows the post-watch dialog
 * instead. Confirming loads and shows a reward ad through RewardAdManager. The 1011 ad callback
 * records the transaction and reports the watch to the server, retrying through the main-thread
 * handler. Dismissing the ad prepares the reward on an IO thread, broadcasts closure to the host
 * package and finishes. Declining stops the host's proxy and app and returns to MainActivity.
 */
package com.galtenor.kxqp.gs.out

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.Window
import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.PageDes
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.PlatSdk
import com.galtenor.kxqp.avds.CallBackForRewarAdAction
import com.galtenor.kxqp.avds.RewardAvd
import com.galtenor.kxqp.avds.reward.RewardAdManager
import com.galtenor.kxqp.gs.base.OnSingleClickListener
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper
import com.galtenor.kxqp.gs.main.MainActivity
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo.ReportWatchBean
import com.galtenor.kxqp.gs.util.DialogHelper
import com.galtenor.kxqp.gs.util.LoadingStateManager
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.util.ToastUtil
import com.zero.support.core.task.Response
import com.android.app.util.log.AppLogger
import com.zero.support.core.AppContext
import com.zero.support.core.api.ApiManager2 as ServiceFactory
import analytics.EventReporter
import pair.StringPair
import com.galtenor.kxqp.api.ServerApi as VipService
import com.galtenor.kxqp.community.helper.CommunityWebHelper as UserHelper
import notify.RewardNotifier
import accelerate.AccelerateManager
import accelerate.RewardTag

class PluginRewardVideoActivity : FragmentActivity(), OnSingleClickListener {
    /**
     * Assigned in onCreate to this activity itself; it must not be read before then.
     */
    lateinit var context: Context

    // 游戏包名
    private var currentHostPkg: String? = null

    // 激励广告管理器
    private var rewardAdManager: RewardAdManager? = null

    // 页面描述
    private var pageDes: PageDes? = null

    // 是否正在播放广告
    private var isAdPlaying = false

    /**
     * Bound to the main looper and used only for delayed reportWatch retries. onDestroy clears it,
     * so pending retries do not run after destruction.
     */
    private var handler: Handler? = null

    /**
     * Counts reportWatch attempts started since the last ad load. loadAndShowRewardVideo resets it
     * to 0, and it is capped at MAX_RETRY_COUNT.
     */
    private var retryCount = 0

    // 加载状态追踪
    private val loadingTracker: LoadingStateManager = LoadingStateManager.getInstance()

    /**
     * Filled by ad action 1011. reportWatch does nothing while the transaction id is empty.
     */
    private var lastTransId: String = ""
    private var lastAdId: String = ""

    companion object {
        private const val TAG = "PluginRewardVideoActivity"
        private const val MAX_RETRY_COUNT = 3
        /**
         * Lives in the companion, so it outlives this instance. A valid reward sets it just before
         * finish, and the next instance's onCreate reads it to pick the post-watch dialog, then
         * clears it.
         */
        private var continueWatchVideo = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before content exists, so this call comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        context = this@PluginRewardVideoActivity
        handler = Handler(Looper.getMainLooper())

        // The host package must be read before the dialog starts, because both dialog callbacks
        // and exitGameAndGoHome depend on currentHostPkg.
        initPageDes()

        // 获取游戏包名
        readHostPkgFromIntent(intent)

        // 开始加速时间检查
        beginAccTimeCheck()
    }

    /**
     * 从Intent中读取游戏包名
     */
    private fun readHostPkgFromIntent(intent: Intent) {
        val hostPkg = intent.getStringExtra("key_host_app_pkg")
        // A missing or empty extra keeps the previous value rather than clearing it, which matters
        // when onNewIntent re-reads the intent.
        if (!TextUtils.isEmpty(hostPkg)) {
            currentHostPkg = hostPkg
            AppLogger.d(TAG, "mCurrentHostPkg:$hostPkg")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清理资源
        rewardAdManager?.destory()
        // Drops any reportWatch retry still queued on the main looper.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * 开始加速时间检查
     */
    private fun beginAccTimeCheck() {
        showAccTimeUseUpDialog()
    }

    /**
     * 显示加速时间不足对话框
     */
    private fun showAccTimeUseUpDialog() {
        AppLogger.d(TAG, "showAccTimeUseUpDialog continueWatchVideo = $continueWatchVideo")
        // The flag is consumed once: the post-watch dialog shows and the flag resets, so a later
        // call shows the time-used-up dialog again.
        if (continueWatchVideo) {
            showAfterWatchVideoDialog()
            continueWatchVideo = false
        } else {
            // Confirming starts an ad load. Dismissing without confirming kills the host game and
            // goes home.
            DialogHelper.showAccTimeUseUpDialog(this@PluginRewardVideoActivity, currentHostPkg,
                { loadAndShowRewardVideo() },
                {
                    AppLogger.d(TAG, "AccTimeUseUpDialog dismissed without confirmation mCurrentHostPkg $currentHostPkg")
                    exitGameAndGoHome()
                })
        }
    }

    /**
     * 看完广告后，本地观看次数未超过服务端次数时显示领取结果对话框
     */
    @MainThread
    fun showAfterWatchVideoDialog() {
        try {
            val localWatchCount = AccelerateManager.localWatchCount()
            val serverWatchCount = AccelerateManager.serverWatchCount()
            AppLogger.d(RewardTag.mark,
                "showAfterWatchVideoDialogInfo2:  localWatchCount = $localWatchCount, serverWatchCount = $serverWatchCount")
            // The counts are read first and logged even when the activity is already closing. Only
            // the dialog is skipped then.
            if (isDestroyed || isFinishing) return
            // The count comparison picks the dialog. Local 2 and server 3 shows the continue
            // dialog. Local 3 and server 3 shows the last-watch dialog. Local 4 and server 3 shows
            // nothing and skips the notifier.
            if (localWatchCount <= serverWatchCount) {
                val content: StringPair = AccelerateManager.getContent(localWatchCount)
                AppLogger.d(RewardTag.mark,
                    "showAfterWatchVideoDialogInfo2: content = $content, count = $localWatchCount,topActivity=${PluginRewardVideoActivity::class.java.name}")
                if (localWatchCount == serverWatchCount) {
                    DialogHelper.showLastWatchVideoDialog(
                        this@PluginRewardVideoActivity,
                        "游戏内",
                        localWatchCount,
                        currentHostPkg,
                        content.first(),
                        content.second(),
                        null
                    )
                } else {
                    // Both buttons end the cycle differently: one exits the game, the other loads
                    // another ad in this same activity.
                    DialogHelper.showContinueWatchVideoDialog(
                        this@PluginRewardVideoActivity,
                        "游戏内",
                        localWatchCount,
                        currentHostPkg,
                        content.first(),
                        content.second(),
                        { view: View? ->
                            Tracker.onClick(view)
                            exitGameAndGoHome()
                        },
                        { view: View? ->
                            Tracker.onClick(view)
                            loadAndShowRewardVideo()
                        })
                }
                // Runs for both dialog branches, but not when the local count exceeds the server
                // count.
                RewardNotifier.instance.notifyWatchCount(AppContext.getApplication(), localWatchCount)
            } else {
                AppLogger.d(RewardTag.mark,
                    "not show  reward dialog:  localWatchCount = $localWatchCount, serverWatchCount = $serverWatchCount")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.e(RewardTag.mark, "showAfterWatchVideoDialogInfo ${e.message}")
        }
    }

    fun handleAfterWatchVideo(isRewardValid: Boolean, adPlat: Int, adId: String) {
        AppLogger.d(TAG, "handleAfterWatchVideo: isRewardValid=$isRewardValid, adPlat=$adPlat, adId=$adId")
        // prepareReward runs off the main thread. The resulting used-up check and every UI step
        // run back on the main thread.
        ThreadPool.io {
            AccelerateManager.prepareReward()
            ThreadPool.mainThread {
                // If time is still used up, the activity broadcasts and finishes whether or not
                // the reward was valid, and the continue flag stays unset.
                if (AccelerateManager.isAccTimeUseUp()) {
                    sendRewardVideoClosedBroadcast()
                    finish()
                } else {
                    if (isRewardValid) {
                        // The flag is set before finish, so the next instance launched by the host
                        // opens on the post-watch dialog.
                        continueWatchVideo = true
                        finish()
                        sendRewardVideoClosedBroadcast()
                    } else {
                        ToastUtil.showToast(this@PluginRewardVideoActivity, R.string.toast_ad_reward_incomplete)
                        sendRewardVideoClosedBroadcast()
                        finish()
                    }
                }
            }
        }
    }

    /**
     * 初始化页面描述
     */
    private fun initPageDes() {
        pageDes = PageDes().apply {
            firstPage = "游戏内"
        }
    }

    /**
     * 加载并显示激励视频
     */
    private fun loadAndShowRewardVideo() {
        AppLogger.d(TAG, "loadAndShowRewardVideo start")
        // The old manager is destroyed before it is replaced, so at most one manager stays
        // referenced here.
        if (rewardAdManager != null) {
            rewardAdManager?.destory()
        }
        rewardAdManager = RewardAdManager("plugin_reward_video").apply {
            realTimePull = true
            realTimePullReason = "无缓存"
        }
        // Per-load state is reset, including the static continue flag, so an invalid-ad fallback
        // shows the time-used-up dialog.
        isAdPlaying = false
        retryCount = 0
        continueWatchVideo = false
        // The loading indicator stays up until the load callback dismisses it.
        loadingTracker.attach(this)
        loadingTracker.showLoading("on_loading")
        DataInfo.setUserId(UserHelper.getUserId(this))
        rewardAdManager?.loadAd(this, 2, object : RewardAdManager.CallBack {
            override fun call(avd: RewardAvd?) {
                AppLogger.d(TAG, "loadAd callback, ad=$avd")
                loadingTracker.dismissLoading()
                // The callback's avd argument is only logged. showRewardAd reads the ad from the
                // manager instead, and a null there ends in the load-failed branch.
                showRewardAd()
            }
        },
            object : CallBackForRewarAdAction {
                override fun onRemember() {
                    AppLogger.d(TAG, "onRemember")
                }

                override fun onAdDismiss(isRewardValid: Boolean, adPlat: Int, adId: String) {
                    AppLogger.d(TAG, "onAdDismiss: isRewardValid=$isRewardValid, adPlat=$adPlat, adId=$adId")
                    handleAfterWatchVideo(isRewardValid, adPlat, adId)
                }

                override fun onAdDismiss(type: Int) {

                }

                override fun onHandle(action: Int, extra: Map<String?, Any?>?) {
                    // Extras are cast defensively. A missing or wrongly typed entry becomes false,
                    // 0 or an empty string.
                    val adReward = (extra?.get("adReward") as? Boolean) ?: false
                    val adPlat = (extra?.get("adPlat") as? Int) ?: 0
                    val adId = (extra?.get("adId") as? String) ?: ""

                    val msg = when (action) {
                        1004 -> {
                            // Marking the ad as playing makes showRewardAd's guard reject any
                            // second show attempt.
                            isAdPlaying = true
                            "广告播放开始"
                        }

                        1006 -> {
                            "广告平台展示回调"
                        }

                        1010 -> {
                            "广告播放完成"
                        }

                        // Order matters: the id fields are stored first, because reportWatch reads
                        // lastTransId and lastAdId rather than taking parameters.
                        1011 -> {
                            lastTransId = extra?.get("transId")?.toString() ?: ""
                            lastAdId = adId
                            reportWatchComplete(lastTransId, lastAdId)
                            reportWatch()
                            "广告激励下发"
                        }

                        else -> "未知动作"
                    }
                    AppLogger.d(TAG, "onHandle: $msg, action=$action, adReward=$adReward, adPlat=$adPlat, adId=$adId")
                }
            })
    }

    /**
     * 显示激励广告
     */
    private fun showRewardAd() {
        val bestSplashAd = rewardAdManager?.bestSplashAd
        AppLogger.d(TAG, "showRewardAd, bestSplashAd=$bestSplashAd")
        // There are three outcomes. A valid, idle ad is shown. An invalid ad falls back to the
        // dialog with a toast. A missing ad, or one already playing, toasts and finishes.
        if (bestSplashAd != null && !isAdPlaying) {
            if (bestSplashAd.isValid) {
                AppLogger.d(TAG, "Showing reward ad")
                rewardAdManager?.showAd(this@PluginRewardVideoActivity)
            } else {
                AppLogger.d(TAG, "Reward ad is invalid")
                // 广告无效，显示时间用完对话框
                showAccTimeUseUpDialog()
                ToastUtil.showToast(this@PluginRewardVideoActivity, "激励视频广告无效")
            }
        } else {
            AppLogger.d(TAG, "No reward ad available")
            ToastUtil.showToast(this@PluginRewardVideoActivity, "激励视频广告加载失败")
            finish()
        }
    }

    /**
     * 获取重试延迟时间
     */
    private fun getRetryDelay(retryCount: Int): Long {
        // The delay is keyed by the attempt number that failed: attempt 1 waits 1000 ms and
        // attempt 2 waits 2000 ms.
        return when (retryCount) {
            1 -> 1000L   // 第1次重试：1秒
            2 -> 2000L   // 第2次重试：2秒
            3 -> 3000L   // 第3次重试：3秒
            else -> 5000L // 其他：5秒
        }
    }

    /**
     * 上报看广告完成
     */
    private fun reportWatch() {
        AppLogger.d(TAG, "reportWatch lastTransId=$lastTransId")
        // Without a transaction id, or once the activity is closing, no attempt is made and the
        // count is not used up.
        if (TextUtils.isEmpty(lastTransId) || isFinishing || isDestroyed) return
        if (retryCount >= MAX_RETRY_COUNT) return
        retryCount++
        // 后台任务使用发起时的次数
        val count = retryCount
        ThreadPool.io {
            try {
                val result: Response<ReportWatchBean> = ServiceFactory.create(VipService::class.java)
                    .reportWatch(lastTransId)
                    .request().execute()
                AppLogger.d(TAG, "reportWatchAd result=$result")
                if (result.isSuccessful()) {
                    val reportWatchBean = result.data()
                    if (reportWatchBean != null) {
                        val watchCount = reportWatchBean.watchCount()
                        val accelerationTime = AccelerateManager.getHastenDuration(watchCount)
                        // Only a reward status of 1 records the reward locally. Both outcomes are
                        // reported to analytics with the duration derived from the server's watch
                        // count.
                        if (reportWatchBean.rewardStatus() == 1) {
                            AccelerateManager.recordReward()
                            reportAccelerationReward(true, accelerationTime.toString(), watchCount.toString(), lastTransId, lastAdId)
                        } else {
                            // 上报数据到埋点平台
                            reportAccelerationReward(false, accelerationTime.toString(), watchCount.toString(), lastTransId, lastAdId)
                        }
                        AppLogger.d(TAG, "reportWatch success, refreshing acceleration data")
                        return@io
                    }
                }
                // A failed or empty response retries until the cap. Attempt 1 fails and retries
                // after 1 s, attempt 2 fails and retries after 2 s, and attempt 3 fails and stops.
                if (count < MAX_RETRY_COUNT) {
                    // Posting through the main-looper handler runs the retry on the main thread,
                    // where the reportWatch guards are checked again.
                    handler?.postDelayed({ reportWatch() }, getRetryDelay(count))
                } else {
                    AppLogger.e(TAG, "reportWatch failed after $MAX_RETRY_COUNT retries")
                }
            } catch (e: Exception) {
                AppLogger.e(TAG, "reportWatch exception: ${e.message}")
                // The exception path retries on the same schedule, but logs nothing once the cap
                // is reached.
                if (count < MAX_RETRY_COUNT) {
                    handler?.postDelayed({ reportWatch() }, getRetryDelay(count))
                }
            }
        }
    }

    /**
     * 上传加速奖励
     */
    fun reportAccelerationReward(success: Boolean, accTime: String, watchCount: String, transId: String, adId: String) {
        // Sends one analytics event describing the claim result, tagged with the host package,
        // transaction, ad, duration and watch count.
        EventReporter.instance.newEvent()
            .put("current_page", "游戏内")
            .put("game_packagename", currentHostPkg)
            .put("op_trans_id", transId)
            .put("ad_id", adId)
            .put("situation", "领取游戏加速时长")
            .put("hasten_duration", accTime)
            .put("number_video", watchCount)
            .put("reward_duration_status", if (success) "领取成功" else "领取失败")
            .report("game_acceleration")
    }

    /**
     * 结束游戏进程并返回首页
     */
    private fun exitGameAndGoHome() {
        try {
            // When the host package is empty, nothing is stopped and the activity stays open.
            if (!currentHostPkg.isNullOrEmpty()) {
                ThreadPool.io {
                    // The proxy and host app are stopped off the main thread. Navigation and
                    // finish happen on the main thread only after both calls return.
                    ProxyConfigHelper.stopProxyForPkg(this@PluginRewardVideoActivity, currentHostPkg)
                    PlatSdk.getInstance().stopApp(this@PluginRewardVideoActivity, currentHostPkg, 0)
                    ThreadPool.mainThread {
                        startActivity(Intent(this@PluginRewardVideoActivity, MainActivity::class.java))
                        finish()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 向宿主包名发送激励视频关闭广播
    private fun sendRewardVideoClosedBroadcast() {
        try {
            val hostPackage = currentHostPkg
            if (hostPackage.isNullOrEmpty()) {
                AppLogger.w(TAG, "sendRewardVideoClosedBroadcast: hostPackage null")
                return
            }
            // The action is built from the host package, for example
            // "com.example.game.packageplugin.REWARD_VIDEO_CLOSED". It is sent as an implicit
            // broadcast.
            val action = "$hostPackage.packageplugin.REWARD_VIDEO_CLOSED"
            val intent = Intent(action)
            sendBroadcast(intent)
            AppLogger.d(TAG, "sendRewardVideoClosedBroadcast，Action: $action")
        } catch (e: Exception) {
            AppLogger.e(TAG, "sendRewardVideoClosedBroadcast: ${e.message}")
        }
    }

    /**
     * 上报观看广告完成
     */
    private fun reportWatchComplete(transId: String, adId: String) {
        // The event is sent before reportWatch increments retryCount, so it carries the prior
        // count, which is 0 right after a fresh load.
        EventReporter.instance.newEvent()
            .put("current_page", "游戏内")
            .put("game_packagename", currentHostPkg)
            .put("trans_id", transId)
            .put("ad_id", adId)
            .put("situation", "看广告完成回调")
            .put("retry_count", retryCount.toString())
            .report("game_acceleration")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A re-delivered intent only refreshes the host package and does not restart the dialog
        // flow. A null intent is ignored.
        intent?.let { readHostPkgFromIntent(it) }
    }
}
