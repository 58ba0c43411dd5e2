/*
 * Gates a game launch behind a reward-video offer. The offer applies to one fixed package, in AB
 * group CH_1 or CH_2, for non-VIP users who are not in disconnection mode and have launched a game
 * before. Any other request is passed on at once. Picking the ad creates a RewardAdManager that
 * loads and shows the ad, and the reward-flag onAdDismiss emits the request only when the reward
 * is valid. When the user picks VIP, closes the dialog, or the ad fails to load, this function
 * emits nothing. onHandle drives a loading indicator from action codes, and the dialog, buttons
 * and toasts each report BI events.
 */
package com.galtenor.kxqp.gs.launch.function

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.annotation.MainThreadRuntime
import com.galtenor.kxqp.avds.CallBackForAdAction
import com.galtenor.kxqp.avds.CallBackForRewarAdAction
import com.galtenor.kxqp.avds.RewardAvd
import com.galtenor.kxqp.avds.reward.RewardAdManager
import com.galtenor.kxqp.gs.dialog.LoadingController
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import io.reactivex.Observer

/**
 * @Description: 观看广告获得加速时间
 */
class WatchAdAccelerateFunction : ThreadDispatchFunction() {
    /**
     * Holds the latest manager; each ad-button press replaces it, and the load callback reads it
     * back to pick the ad to show.
     */
    private var rewardAdManager: RewardAdManager? = null

    @MainThreadRuntime
    override fun onApply(observable: Observer<in Interceptor2.Request2>, t: Interceptor2.Request2) {
        val appInfo = t.appInfo()
        // A null appInfo makes packageName null, so the gate below fails and the request passes
        // straight on.
        val packageName = appInfo?.appPackageName
        val activity = t.activity()
        // Created for every request, though only the onHandle callbacks use it.
        val loadingController = LoadingController(activity)
        if ("com.roblox.client" == packageName
            //是否AB测试
            && (AbTestConfig.isCH_1() || AbTestConfig.isCH_2())
            //非VIP
            && !UserInfoHelper.getInstance().isVip(activity)
            && !GSUtil.isDisconnectionEnabled(activity)
            //点击过启动游戏
            && GSUtil.hasLaunchedGame(activity)
        ) {
            // Hard cast: an activity that is not a FragmentActivity throws ClassCastException
            // here.
            val fragmentActivity = t.activity() as FragmentActivity
            //显示观看广告启动弹窗
            showWatchAdDialog(
                fragmentActivity, t.appInfo(),
                object : CallBackForRewarAdAction {

                    // Of the two onAdDismiss overloads, only this one, which carries the reward
                    // flag, decides the launch; the int-only overload just logs.
                    override fun onAdDismiss(isRewardValid: Boolean, adPlat: Int, adId: String?) {
                        Log.d(tag, "onAdDismiss: isRewardValid=$isRewardValid,adPlat=$adPlat,adId=$adId")
                        // Only a valid reward lets the launch continue; an invalid one leaves the
                        // request unemitted.
                        if (isRewardValid) {
                            observable.onNext(t)
                        } else {
                            val sharedPreHelper =
                                SharedPrefsHelper.open(activity, "sp_ad_game")
                            // showCount under sp_ad_game limits the watch-fully toast and its
                            // report to the first three invalid rewards overall. For example,
                            // counts 0, 1 and 2 each show the toast and store 1, 2 and 3; after
                            // that nothing is shown.
                            var showCount = sharedPreHelper
                                .getInt("sp_ad_game_key_show_count", 0)
                            Log.e(tag, "onAdClose:isRewardVerify=false,showCount=$showCount")
                            if (showCount < 3) {
                                val msg = activity.getString(R.string.watch_ad_fully)
                                ToastUtil.showToast(activity, msg)
                                reportDialogShowEvent(
                                    t.appInfo(), msg, "onAdClose,adPlat=$adPlat,adId=$adId"
                                )
                                // Pre-incrementing stores the new count; the local variable is not
                                // read again afterwards.
                                SharedPrefsHelper.open(activity, "sp_ad_game")
                                    .putInt2("sp_ad_game_key_show_count", ++showCount)
                            }
                        }
                    }

                    override fun onAdDismiss(dismissType: Int) {
                        Log.d(tag, "onAdDismiss: $dismissType")
                    }

                    override fun onHandle(action: Int, info: Map<String, Any>?) {
                        // Runs on the main thread because it touches the loading dialog and
                        // toasts. Missing or wrongly typed info entries fall back to false, 0 and
                        // an empty id.
                        ThreadPool.mainThread {
                            var adReward = false
                            var adPlat = 0
                            var adId = ""
                            if (info != null) {
                                adReward = (info["adReward"] as? Boolean) ?: false
                                adPlat = (info["adPlat"] as? Int) ?: 0
                                adId = (info["adId"] as? String) ?: adId
                                Log.d(tag, "onHandle: adReward = $adReward")
                            }
                            when (action) {
                                // Action 1000 shows the loading message, 1001 only hides it, and
                                // 1002 and 1003 hide it and show the same retry toast with a BI
                                // report. Any other code is only logged.
                                1000 -> {
                                    //显示加载框
                                    loadingController.showMessage(
                                        activity.getString(R.string.loading3),
                                        true
                                    )
                                    Log.d(tag, "onHandle: request start")
                                }

                                1001 -> {
                                    loadingController.onSuccess()
                                }

                                1002 -> {
                                    loadingController.onSuccess()
                                    val msg = activity.getString(R.string.check_newrotk_and_retry)
                                    ToastUtil.showToast(activity, msg)
                                    reportDialogShowEvent(
                                        t.appInfo(), msg, "request failed"
                                    )
                                    Log.d(tag, "onHandle: request failed,action=$action")
                                }

                                1003 -> {
                                    loadingController.onSuccess()
                                    val msg = activity.getString(R.string.check_newrotk_and_retry)
                                    ToastUtil.showToast(activity, msg)
                                    reportDialogShowEvent(
                                        t.appInfo(), msg, "request failed"
                                    )
                                    Log.d(tag, "onHandle: request failed,action=$action")
                                }
                            }
                            Log.d(tag, "onHandle: action=$action, adReward = $adReward, adPlat = $adPlat, adId = $adId")
                        }
                    }

                    override fun onRemember() {
                        Log.d(tag, "onRemember: ")
                    }
                })
        } else {
            observable.onNext(t)
        }
    }

    /**
     * 显示观看广告加速弹窗
     */
    private fun showWatchAdDialog(
        activity: FragmentActivity,
        appInfo: GaltenorAppInfo?,
        callback: CallBackForAdAction
    ) {
        // runOnUiThread runs the build at once when already on the UI thread and otherwise posts
        // it there.
        activity.runOnUiThread {
            buildWatchAdDialog(activity, appInfo, callback)
        }
    }

    /**
     * 加载激励视频广告
     */
    private fun loadRewardAd(
        activity: FragmentActivity,
        appInfo: GaltenorAppInfo?,
        callback: CallBackForAdAction
    ) {
        Log.d(tag, "loadAd: $activity")
        // A fresh manager is created for each press, replacing any earlier one in the field.
        rewardAdManager = RewardAdManager("")
        rewardAdManager?.run {
            realTimePull = true//实时拉取广告
            realTimePullReason = "无缓存"
            // The load callback ignores its ad argument and takes bestSplashAd from the manager;
            // callback is handed through so the ad's later events reach onHandle and onAdDismiss.
            loadAd(activity, object : RewardAdManager.CallBack {
                override fun call(ad: RewardAvd?) {
                    Log.d(tag, "loadAd: call, ad = $ad")
                    val bestAd = rewardAdManager?.bestSplashAd
                    // The != true check covers both a null bestAd and isValid() returning false;
                    // either way the user gets a retry toast and the ad is not shown.
                    if (bestAd?.isValid() != true) {
                        val msg = activity.getString(R.string.check_newrotk_and_retry)
                        ToastUtil.showToast(activity, msg)
                        reportDialogShowEvent(appInfo, msg, "bestAd=${bestAd}")
                        return
                    }
                    rewardAdManager?.showAd(activity)
                }
            }, callback)
        }

    }

    /**
     * 构建观看广告弹窗
     */
    private fun buildWatchAdDialog(
        activity: FragmentActivity,
        appInfo: GaltenorAppInfo?,
        callback: CallBackForAdAction
    ) {
        // 弹窗文案处理
        val contentResId =
            if (AbTestConfig.isCH_1()) R.string.acc_after_reward_video_cg1 else R.string.acc_after_reward_video_cg2
        // Group CH_1 gets the cg1 text, and every other group, including CH_2, gets cg2.
        val dialogContent = activity.getString(contentResId)

        val dialogBuilder = ContainerDialog.Builder()
            .setTitle(activity.getString(R.string.tips))
            .setHtmlMessage(dialogContent)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)

        // CH_1 uses a custom button layout with the builder's buttons hidden, while the else
        // branch uses the builder's left and right buttons. In both, a tap dismisses the dialog,
        // then loads the ad or opens VIP, then reports the click.
        if (AbTestConfig.isCH_1()) {
            // AB测试组配置
            val contentView = LayoutInflater.from(activity).inflate(
                R.layout.btn_group_watch_ad_to_acc, null
            )

            val dialog: ContainerDialog =
                dialogBuilder.setButtonGroupHidden(true).setCustomView(contentView).build()

            // Shown before the listeners are set; the listeners capture dialog so each tap can
            // dismiss it.
            dialog.show(activity.supportFragmentManager, "")

            contentView.findViewById<View>(R.id.tv_button_watch_ad).setOnClickListener { _ ->
                dialog.dismissAllowingStateLoss()
                // 显示激励视频
                loadRewardAd(activity, appInfo, callback)
                reportButtonClick("观看广告按钮", appInfo)
            }
            contentView.findViewById<View>(R.id.tv_button_open_vip).setOnClickListener { _ ->
                dialog.dismissAllowingStateLoss()
                VipUtil.openGameMallVip(activity)
                reportButtonClick("开通会员按钮", appInfo)
            }
        } else {
            dialogBuilder
                .setLeftText(activity.getString(R.string.watch_ad))
                .setRightText(activity.getString(R.string.open_vip_v3))
                .setLeftClickListener { dialog ->
                    dialog.dismissAllowingStateLoss()
                    // 显示激励视频
                    loadRewardAd(activity, appInfo, callback)
                    reportButtonClick("观看广告按钮", appInfo)
                }
                .setRightClickListener { dialog ->
                    dialog.dismissAllowingStateLoss()
                    VipUtil.openGameMallVip(activity)
                    reportButtonClick("开通会员按钮", appInfo)
                }
                .build().show(activity.supportFragmentManager, "")

        }

        // 上报弹窗展示
        BiUploadHelper.getInstance().report(BiEventDialogShow().apply {
            // Reported once per dialog build, after either branch has shown the dialog.
            dialog_name = "看广告领加速时长"
            // With a null appInfo the event is sent without the game fields.
            appInfo?.let {
                game_packagename = it.appPackageName
                set__items("game", it.appPackageName)
            }
        })
    }

    /**
     * 报告弹窗按钮点击
     */
    private fun reportButtonClick(buttonName: String, appInfo: GaltenorAppInfo?) {
        // Uses the same dialog_name as the show event, so shows and clicks share one dialog key;
        // button_name tells which button was tapped.
        BiUploadHelper.getInstance().report(BiEventClick().apply {
            dialog_name = "看广告领加速时长"
            button_name = buttonName
            appInfo?.let {
                game_packagename = it.appPackageName
                set__items("game", it.appPackageName)
            }
        })
    }

    /**
     * Reports a toast rather than a dialog: toastName is the toast text, and dialogContent carries
     * the reason, such as the ad platform and id, the bestAd value, or "request failed".
     */
    private fun reportDialogShowEvent(
        appInfo: GaltenorAppInfo?,
        toastName: String,
        dialogContent: String
    ) {
        BiUploadHelper.getInstance().report(BiEventDialogShow().apply {
            toast_name = toastName
            dialog_content = dialogContent
            appInfo?.let {
                game_packagename = it.appPackageName
                set__items("game", it.appPackageName)
            }
        })
    }

    companion object


}
