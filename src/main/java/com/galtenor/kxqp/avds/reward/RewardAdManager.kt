/*
 * Runs one rewarded-video ad request for one entry name and reports the winning ad through a
 * callback. loadAd opens a socket session on a background thread, and the listener's SDK, API and
 * timeout events each end in checkAdResult on the main thread. When the session returns SDK
 * candidates, loadSdkAd picks a parallel strategy by the session's strategy type, loads the
 * candidates and stores the winner in the bestSDK fields. checkAdResult waits until SDK loading
 * has finished and the API side is done, a timeout has fired or no factory exists, then publishes
 * the winner, sends an analytics event and calls the callback. showAd shows through the strategy,
 * and destory releases the strategy and the socket client.
 */
package com.galtenor.kxqp.avds.reward

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.admodule.adfactory.AdManager
import com.android.app.content.ads.AdControlManager
import com.galtenor.kxqp.analytics.BiReporter
import com.galtenor.kxqp.avds.AdStatisticUtil
import com.galtenor.kxqp.avds.AvdsFactory
import com.galtenor.kxqp.avds.CallBackForAdAction
import com.galtenor.kxqp.avds.RewardAvd
import com.galtenor.kxqp.avds.old_parallel.IAdParallelStrategy
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver
import com.galtenor.kxqp.avds.socket.AdConfigCache
import com.galtenor.kxqp.avds.socket.AdSocketClient
import com.galtenor.kxqp.avds.socket.ClientParams
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.splash.SplashManager
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.util.LogUtil
import org.json.JSONObject

/**
 * The entry is kept as entryName, which is given to the socket client and sent with every
 * analytics event.
 */
class RewardAdManager(entry: String) {
    /**
     * Set by loadAd and called with the best ad, or with null on failure.
     */
    private var callBack: CallBack? = null
    /**
     * Passed on to the strategy in loadSdkAd.
     */
    private var callBackForAdAction: CallBackForAdAction? = null
    private val entryName: String = entry

    /**
     * The best fields are what checkAdResult publishes, and the bestSDK fields are filled by the
     * strategy's completion callback.
     */
    var bestParallelAdBean: ParallelAdBean? = null
    var bestSDKParallelAdBean: ParallelAdBean? = null
    var bestSplashAd: RewardAvd? = null
    var bestSDKSplashAd: RewardAvd? = null
    private var adParallelStrategy: IAdParallelStrategy<RewardAvd>? = null
    /**
     * Stays -1 until loadAd runs, and destory sets it back to -1.
     */
    private var adPosition = -1
    
    /**
     * A var because onGetSessionId appends the ad type, position, tag and strategy type to it.
     */
    private var TAG = "RewardAdManager"
    /**
     * "#" until the session id arrives, and sent as op_tag in analytics.
     */
    var adTag = "#"
        private set
    var strategyType = "#"
        private set
    /**
     * Assigned on loadAd's background thread; destory reads it, so loadAd's thread must have
     * assigned it first or the lateinit access throws.
     */
    private lateinit var adSocketClient: AdSocketClient

    /**
     * Completion flags for the listener events; checkAdResult reads them to decide when a result
     * can be delivered.
     */
    var hasCheckAdResult = false
    private var loadSdkFinish = false
    private var onTimeOutFinish = false
    /**
     * Set only when the timeout arrives before the API side has finished.
     */
    private var apiLoadTimeOut = false
    private var onAdApiDoneFinish = false
    /**
     * loadSdkAd sets this to true, and it picks the pull-mode value in analytics.
     */
    var realTimePull = false
    var realTimePullReason: String? = null
    private var hasDestroy = false
    /**
     * Assigned before the thread starts, so the listener callbacks can read it.
     */
    private lateinit var positionType :AdStatisticUtil.AD_POSITION

    /**
     * Uses position 1.
     */
    fun loadAd(context: Activity, callBack: CallBack?, callBackForAdAction: CallBackForAdAction) {
        loadAd(context, 1, callBack, callBackForAdAction)
    }

    /**
     * Loads for an ad position of ClientParams.getAdPosition (1 main, 2 in-app/in-game, 3 short,
     * 4 home); the three-argument form loads the main position.
     */
    fun loadAd(context: Activity, position: Int, callBack: CallBack?, callBackForAdAction: CallBackForAdAction) {
        // Callbacks and position are stored on the caller's thread, while the socket setup and
        // connect run on a new thread so the caller isn't blocked.
        this.callBack = callBack
        this.callBackForAdAction = callBackForAdAction
        adPosition = position
        positionType = AdStatisticUtil.getAdPosition(position)
        Thread {
            // The client gets its type, type value, mapped position and entry name before the
            // listener is set and connect is called.
            adSocketClient = AdSocketClient().apply {
                ad_type = "video"
                setAdTypeValue(4)
                ad_position = ClientParams.getAdPosition(adPosition)
                setEntry_name(entryName)
            }
            adSocketClient.setOnSocketClientListener(object : AdSocketClient.OnSocketClientListener {
                override fun onConnectServerSuccess() {
                    LogUtil.d(TAG, "OnSocketClientListener onConnectServerSuccess: ")
                }

                override fun onGetSessionId() {
                    LogUtil.d(TAG, "OnSocketClientListener onGetSessionId: $adSocketClient")
                    // The session's tag and strategy type are registered under a key such as
                    // "video_1" for position 1.
                    adTag = adSocketClient.ad_tag
                    strategyType = adSocketClient.ty
                    AdControlManager.instance.setAdTagBean("video_$adPosition", adTag, strategyType)
                    TAG += "-" + adSocketClient.ad_type + "-" + adSocketClient.ad_position + "-" + adTag + "-" + strategyType
                    LogUtil.d(TAG, "onGetSessionId: ${adSocketClient.ad_type}, ${adSocketClient.ad_position}")
                }

                override fun onAdSdkDone(list: MutableList<ParallelAdBean>) {
                    //激励视频 sdk得到结果
                    LogUtil.d(
                        TAG,
                        "OnSocketClientListener onAdSdkDone: " + list.size
                    )
                    LogUtil.d(
                        TAG,
                        "loadSdkAd: pull_type = " + adSocketClient.pull_type
                    )
                    // An empty list means there are no SDK candidates, so the SDK side is marked
                    // finished without creating a strategy.
                    if (list.isEmpty()) {
                        AdStatisticUtil.setSplashLoadTime(positionType, adTag)
                        ThreadPool.mainThread {
                            loadSdkFinish = true
                            checkAdResult(context)
                        }
                    } else {
                        ThreadPool.mainThread {
                            loadSdkAd(context, adPosition, list)
                        }
                    }
                }

                override fun onAdApiDone(list: MutableList<ParallelAdBean>) {
                    //api端接口都已经结束, 成功失败都是完成
                    LogUtil.d(
                        TAG,
                        "OnSocketClientListener onAdApiDone: " + list.size
                    )
                    // Set on the socket thread before the check is posted, so the posted check
                    // sees it.
                    onAdApiDoneFinish = true
                    ThreadPool.mainThread {
                        checkAdResult(context)
                    }

                }

                override fun onTimeOut() {
                    //超时
                    LogUtil.d(TAG, "OnSocketClientListener onTimeOut: ")
                    onTimeOutFinish = true
                    // Example: if the timeout fires while the API side is still pending, both
                    // onTimeOutFinish and apiLoadTimeOut become true.
                    if (!onAdApiDoneFinish) {
                        apiLoadTimeOut = true
                    }
                    ThreadPool.mainThread {
                        checkAdResult(context)
                    }
                }

                override fun onDisconnect() {
                    LogUtil.d(TAG, "OnSocketClientListener onDisconnect: ")
                }
            })
            // connect runs on this background thread; a false result goes to errorOut on the main
            // thread, which destroys and calls back with null.
            val connect = adSocketClient.connect(context)
            LogUtil.d(TAG, "loadSdkAd: connect = $connect")
            if (!connect) {
                ThreadPool.mainThread {
                    errorOut(callBack)
                }
            }
        }.start()
    }

    /**
     * Synchronized on the instance; once a result has been delivered, further calls return early;
     * destory clears the flag along with loadSdkFinish, so a later call stops at the loadSdkFinish
     * test.
     */
    @Synchronized
    internal fun checkAdResult(context: Context) {
        if( hasCheckAdResult){
            Log.e(TAG, "checkAdResult: hasCheckAdResult" )
            return
        }
        LogUtil.d(TAG, "checkAdResult: loadSdkFinish: $loadSdkFinish, onAdApiDoneFinish: $onAdApiDoneFinish, onTimeOutFinish: $onTimeOutFinish, hasCheckAdResult: $hasCheckAdResult")
        val zmAdFactory: AvdsFactory? = AdManager.initFactory(context, 1000)
        LogUtil.d(TAG, "checkAdResult: zmAdFactory = $zmAdFactory")
        if (loadSdkFinish) {
            // A null factory ends the wait at once; otherwise one of the API or timeout flags is
            // needed. Example: SDK done, factory present and neither flag set returns without
            // delivering, and the later onAdApiDone or onTimeOut call delivers.
            if (zmAdFactory == null || onAdApiDoneFinish || onTimeOutFinish) {  // 引擎为空则直接处理
                hasCheckAdResult = true
                LogUtil.d(TAG, "checkAdResult: bestSplash = $bestSDKSplashAd")
                // The SDK winner replaces whatever loadSdkAd wrote into bestParallelAdBean.
                bestParallelAdBean = bestSDKParallelAdBean
                bestSplashAd = bestSDKSplashAd
                LogUtil.d(TAG, "checkAdResult: bestSplash = $bestSplashAd, bestParallelAdBean = $bestParallelAdBean")
                // With no winner, a pull-failure event is sent, resources are released, and the
                // callback still runs below with null.
                if (bestSplashAd == null) {
                    LogUtil.e(TAG, "checkAdResult:结果 无最优广告")
                    BiReporter.newInstance()
                        .putString("op_ad_position_new",
                                AdControlManager.instance.getPositionName(adPosition))
                        .putString("op_ad_type_new",
                                AdControlManager.instance.getAdTypeName(9))
                        .putString("op_entry_name", entryName)
                        .putString("op_ad_start_mode",if (SplashManager.isCodeLaunch())"冷启动" else "热启动")
                        .putString("op_ad_pull_status","广告拉取失败")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("op_tag", adTag)
                        .putString("op_ad_pull_mode",if (realTimePull)"实时拉取" else "预拉取")
                        .putString("op_ad_real_time_pull_reason",if (realTimePull)realTimePullReason else null)
                        .putString("op_strategy_type", strategyType)
                        .send("op_ad_event_show")
                    destory()
                } else {
                    // On success, an event with platform, id, price and load-time difference is
                    // sent, and the result is cached.
                    bestParallelAdBean?.let {
                        BiReporter.newInstance()
                            .putString("op_ad_position_new",
                                    AdControlManager.instance.getPositionName(adPosition))
                            .putString("op_ad_type_new",
                                    AdControlManager.instance.getAdTypeName(9))
                            .putString("op_entry_name", entryName)
                            .putString("op_ad_start_mode",if (SplashManager.isCodeLaunch())"冷启动" else "热启动")
                            .putString("op_ad_pull_status","广告拉取成功")
                            .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                            .putString("op_ad_pull_mode",if (realTimePull) "实时拉取" else "预拉取")
                            .putString("op_ad_real_time_pull_reason",if (realTimePull) realTimePullReason else null)
                            .putString("op_ad_plat", it.adPlat)
                            .putString("op_ad_id", it.adId)
                            .putString("op_ad_price", it.price)
                            .putString("op_tag", adTag)
                            .putString("op_strategy_type", strategyType)
                            .putLong("op_ad_diff_load_time", adSocketClient.adDiffLoadTime)
                            .send("op_ad_event_show")
                        // The time is in seconds.
                        val adSplashResult = JSONObject()
                            .put("adPlat", it.adPlat)
                            .put("adId", it.adId)
                            .put("price", it.price)
                            .put("time", System.currentTimeMillis() / 1000)
                            .put("adTag", adTag)
                            .put("ty", strategyType)
                        // Cached under the "splash" key for the mapped position.
                        AdConfigCache(context).restoreAdResult("splash", ClientParams.getAdPosition(adPosition), adSplashResult)
                    }
                    LogUtil.d(TAG, "checkAdResult: 产生最优广告: $bestParallelAdBean")
                }
                // Reached on both branches.
                callBack?.call(bestSplashAd)
            }
        }
    }

    /**
     * TextUtils.equals treats a null ty as not "v2", so a null ty gets RewardAdParallelStrategy.
     */
    internal fun loadSdkAd(context: Context, splashPosition: Int, list: List<ParallelAdBean>) {
        LogUtil.d(TAG, "loadSdkAd:")
        Log.d(TAG, "loadSdkAd: ty = ${adSocketClient.ty}")
        if (TextUtils.equals(adSocketClient.ty, "v2")) {
            adParallelStrategy = RewardAdParallelStrategyPlus2()
        } else {
            adParallelStrategy = RewardAdParallelStrategy()
        }
        LogUtil.d(TAG, "old loadSdkAd: adParallelStrategy = $adParallelStrategy, postion = $splashPosition")
        // Always marked as a real-time pull with a fixed reason, and both are given to the
        // strategy before init.
        realTimePull = true
        realTimePullReason = "无缓存"
        adParallelStrategy?.setRealTimePull(realTimePull)
        adParallelStrategy?.setRealTimePullReason(realTimePullReason)
        adParallelStrategy?.setCallBackForAdActionI(callBackForAdAction)
        val paralleAdConfigList = adSocketClient.getParalleAdConfigList(list)
        // The lambda runs when the strategy finishes loading: it takes the best ad, marks the SDK
        // side finished and runs checkAdResult.
        val init2 = adParallelStrategy?.init(context, splashPosition, paralleAdConfigList, adSocketClient) {
            bestSDKSplashAd = adParallelStrategy?.getBestParellelAd()
            // bestSDKParallelAdBean is set only when an ad exists, so on no fill it keeps its
            // earlier value.
            bestParallelAdBean = adParallelStrategy?.getBestParellelAdBean()
            if (bestSDKSplashAd == null) {
                Log.d(TAG, "loadSdkAd: destroy003")
            } else {
                bestSDKParallelAdBean = adParallelStrategy?.getBestParellelAdBean()
            }
            Log.d(TAG, "old loadSdkAd:结束 bestSDKSplashAd = $bestSDKSplashAd, bestSDKParallelAdBean = $bestSDKParallelAdBean")
            loadSdkFinish = true
            checkAdResult(context)
        }
        LogUtil.d(TAG, "loadSdkAd: SplashAdParallelStrategy init = $init2, $adTag")
        // init returns a nullable Boolean, so a null result counts as failure and leads to
        // errorOut.
        if (init2 == true) {
            LogUtil.d(TAG, "loadSdkAd: 老策略开屏拉取userTag=$adTag")
            AdStatisticUtil.setSplashLoadTime(positionType, adTag)
            adParallelStrategy?.loadMultiAd(context,null)
        } else {
            Log.d(TAG, "loadSdkAd: destroy004")
            errorOut(callBack)
        }
    }

    /**
     * Releases resources before calling back with null.
     */
    private fun errorOut(callBack: CallBack?) {
        Log.d(TAG, "errorOut: $callBack")
        destory()
        callBack?.call(null)
    }

    /**
     * 资源释放
     */
    fun destory() {
        // The body runs only once, because hasDestroy is never reset.
        Log.d(TAG, "destory: $this, hasDestroy: $hasDestroy")
        if (hasDestroy) {
            return
        }
        hasDestroy = true
        adPosition = -1
        adParallelStrategy?.destroySelf()
        adParallelStrategy = null
        bestParallelAdBean = null
        bestSDKSplashAd = null
        // Needs adSocketClient to be assigned.
        adSocketClient.destroy()
        // Resets the result flags so any later checkAdResult stops at the loadSdkFinish test.
        hasCheckAdResult = false
        loadSdkFinish = false
        onAdApiDoneFinish = false
        onTimeOutFinish = false
        apiLoadTimeOut = false
    }

    fun showAd(activity: Activity) {
        // With no strategy, nothing is shown and the log shows null.
        val showAd2 = adParallelStrategy?.showAd2(activity)
        Log.d(TAG, "showAd: $activity, showAd = $showAd2")
    }

    /**
     * Receives the best rewarded ad, or null on no fill or failure.
     */
    interface CallBack {
        fun call(ad: RewardAvd?)
    }

}
