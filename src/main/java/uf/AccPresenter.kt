package uf

import com.android.app.util.log.AppLogger
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.avds.CallBackForRewarAdAction
import com.galtenor.kxqp.avds.reward.RewardAdManager
import com.galtenor.kxqp.avds.RewardAvd
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateActivity
import com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo.ABHUVideoUiForAccelerate
import com.galtenor.kxqp.util.ToastUtil
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.zero.support.core.api.ApiManager2
import accelerate.AccelerateManager as RewardTime
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateManager as SpeedRuns

/**
 * Drives the video-unlock look of the accelerate screen (ABHUVideoUiForAccelerate): shows the
 * screen's state for [pkg], keeps the earned acceleration time read from the server
 * (accelerate.AccelerateManager), and unlocks acceleration by a reward video: the video's reward
 * is reported to the server ("acc/video/report"), which grants the time.
 */
class AccPresenter(
    private val activity: AccelerateActivity,
    private val pkg: String,
    private val ui: ABHUVideoUiForAccelerate
) {
    private var rewardAdManager: RewardAdManager? = null
    private var destroyed = false

    fun start() {
        ui.applyUiState(activity, SpeedRuns.getInstance().getInfo(pkg))
        refresh()
    }

    fun onResume() {
        ui.bindSpeedData(SpeedRuns.getInstance().getInfo(pkg))
    }

    /** Reads the earned acceleration time again, then shows the last measured speed-up. */
    fun refresh() {
        ThreadPool.io {
            RewardTime.prepareReward()
            ThreadPool.mainThread {
                if (!destroyed) ui.bindSpeedData(SpeedRuns.getInstance().getInfo(pkg))
            }
        }
    }

    fun onDestroy() {
        destroyed = true
        rewardAdManager?.destory()
        rewardAdManager = null
    }

    /**
     * Plays a reward video (in-app position 2); a reward the ad layer hands out is reported to the
     * server, and the time it grants is read back. [reason] names the button for the log.
     */
    fun unlockByVideo(reason: String) {
        AppLogger.d(TAG, "unlockByVideo: $reason $pkg")
        rewardAdManager?.destory()
        val manager = RewardAdManager("acc_unlock_video").apply {
            realTimePull = true
            realTimePullReason = "无缓存"
        }
        rewardAdManager = manager
        manager.loadAd(activity, 2, object : RewardAdManager.CallBack {
            override fun call(ad: RewardAvd?) {
                val best = manager.bestSplashAd
                if (destroyed) return
                if (best?.isValid() != true) {
                    ToastUtil.showToast(activity, activity.getString(R.string.check_newrotk_and_retry))
                    return
                }
                manager.showAd(activity)
            }
        }, object : CallBackForRewarAdAction {
            override fun onAdDismiss(isRewardValid: Boolean, adPlat: Int, adId: String?) {
                AppLogger.d(TAG, "onAdDismiss: reward=$isRewardValid")
            }

            override fun onAdDismiss(type: Int) {
            }

            override fun onRemember() {
            }

            override fun onHandle(action: Int, info: Map<String, Any>?) {
                // 1011: the ad layer handed out the reward, with the transaction to report.
                if (action != 1011) return
                val transId = info?.get("transId")?.toString()
                if (transId.isNullOrEmpty()) return
                ThreadPool.io {
                    try {
                        val result = ApiManager2.create(ServerApi::class.java).reportWatch(transId).request().execute()
                        if (result != null && result.isSuccessful()) {
                            RewardTime.recordReward()
                        }
                    } catch (e: Exception) {
                        AppLogger.e(TAG, "reportWatch: ${e.message}")
                    }
                    RewardTime.prepareReward()
                    ThreadPool.mainThread {
                        if (!destroyed) {
                            ui.bindSpeedData(SpeedRuns.getInstance().getInfo(pkg))
                            if (RewardTime.isUnlocked()) RxBus.getInstance().post("action_acc_game_after_normal")
                        }
                    }
                }
            }
        })
    }

    companion object {
        private const val TAG = "AccPresenter"

        /** The game of a click on the accelerate screen. */
        @JvmStatic
        fun fillClickEvent(event: BiEventClick, pkg: String?) {
            event.game_name = pkg
        }
    }
}
