/*
 * Loads one splash ad for a numbered position and later shows it. A new thread opens an
 * AdSocketClient session, and its listener reports three things: the SDK ad configs, which are run
 * through a parallel strategy on the main thread; the finished API ads; and a timeout. Those
 * events set the sdkLoadFinished, adApiDone and timeOutFinished flags. checkAdResult waits on
 * these flags, then resolves at most once per load: it takes the higher-priced of the best SDK ad
 * and the best API ad, reports the outcome, and hands bestSplash or null to the LoadCallback.
 * showAd then shows either the API ad through bestSplash or the SDK ad through the strategy, and
 * destroy resets the load and drops the shared instance.
 */
package com.galtenor.kxqp.splash

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.android.admodule.adfactory.AdManager
import com.android.app.content.ads.AdControlManager
import com.android.app.util.device.DeviceInfoUtil
import com.galtenor.kxqp.analytics.BiReporter
import com.galtenor.kxqp.avds.AdStatisticUtil
import com.galtenor.kxqp.avds.AvdParallelCallBack
import com.galtenor.kxqp.avds.CallBackForAdAction
import com.galtenor.kxqp.avds.SplashAvd
import com.galtenor.kxqp.avds.config.AdConfig
import com.galtenor.kxqp.avds.old_parallel.IAdParallelStrategy
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver
import com.galtenor.kxqp.avds.socket.AdConfigCache
import com.galtenor.kxqp.avds.socket.AdSocketClient
import com.galtenor.kxqp.avds.socket.ClientParams
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.util.LogUtil
import org.json.JSONObject
import kotlin.math.abs

/**
 * Holds the state of one load at a time; callers normally reach it through getInstance, and
 * destroy discards that shared instance so the next getInstance builds a fresh one.
 */
open class SplashLoadManager {
    private var parallelStrategy: IAdParallelStrategy<*>? = null
    /**
     * Best SDK ad and its bean, filled only by the strategy's completion callback in loadSdkAd and
     * compared against the API ad in checkAdResult.
     */
    private var bestSdkSplash: SplashAvd? = null
    private var bestSdkParallelAdBean: ParallelAdBean? = null
    /**
     * Set true on timeout when the API side has not finished, and reset at the start of each load
     * and in destroy.
     */
    var loadFinished = false
    private var loadStartTime: Long = 0
    private var adApiDone = false
    private var sdkLoadFinished = false
    /**
     * These three flags are the inputs to the resolution condition in checkAdResult; destroy
     * clears all of them.
     */
    private var timeOutFinished = false
    private var showApiAd = false
    private var apiAdShowTime: Long = 0 //记录api广告开始展示时间
    private var resultChecked = false //是否执行过结果检测逻辑
    /**
     * Grows in onGetSessionId by appending type, position, adTag and strategy type, so later log
     * lines identify the session.
     */
    var tag: String = "SplashLoadManager"

    var adPosition: AdStatisticUtil.AD_POSITION = AdStatisticUtil.AD_POSITION.OTHER
        private set

    var adTag: String = "#"; // 记录本次tag
    var strategyType: String = "#"
    private var callBackForAdAction: CallBackForAdAction? = null
    var splashPosition = -1 //记录开屏广告位

    var adSocketClient: AdSocketClient? = null
        private set
    var bestSplash: SplashAvd? = null //api广告合并sdk三方广告后的最优广告
        private set
    var bestParallelAdBean: ParallelAdBean? = null //api广告合并sdk三方广告后的最优广告
        private set

    init {
        Log.d(tag, "init: $this")
    }

    /**
     * Receives the chosen SplashAvd, or null when there is no network, the connection or strategy
     * init fails, or no ad wins.
     */
    fun interface LoadCallback {
        fun call(loadAd: SplashAvd?)
    }

    /**
     * 开始拉取开屏广告，无最优广告时回调 null。
     */
    fun loadSplash(context: Context, splashPosition: Int, loadCallback: LoadCallback?) {
        val hasNetwork = DeviceInfoUtil.isNetworkConnected(context)
        Log.d(tag, "loadSplash: splashPosition = $splashPosition, networkConnected = $hasNetwork")
        // With no network and a supplied callback, the caller gets null at once and state is torn
        // down before any socket work.
        if (!hasNetwork) {
            Log.e(tag, "loadSplash: no network")
            if (loadCallback != null) {
                loadCallback.call(null)
                destroy()
                return
            }
        }

        SplashManager.getInstance().resetAdClickStatistic(splashPosition)

        // Clears the once-only guard so checkAdResult can resolve this new load.
        resultChecked = false
        this.loadFinished = false
        this.splashPosition = splashPosition
        // Maps positions 1 to 4 onto MAIN, APP, SHORT and HOME; any other value leaves adPosition
        // as it was, which is OTHER on a fresh instance.
        if (splashPosition == 1) {
            adPosition = AdStatisticUtil.AD_POSITION.MAIN
        } else if (splashPosition == 2) {
            adPosition = AdStatisticUtil.AD_POSITION.APP
        } else if (splashPosition == 3) {
            adPosition = AdStatisticUtil.AD_POSITION.SHORT
        } else if (splashPosition == 4) {
            adPosition = AdStatisticUtil.AD_POSITION.HOME
        }
        // Must follow the adPosition/splashPosition assignment because the report reads
        // splashPosition, and it records loadStartTime for reportConfigLoaded.
        reportLoadStart()

        // The socket client is built and connected off the main thread. Listener callbacks set
        // flags on their own thread, but checkAdResult and loadSdkAd are always posted through
        // ThreadPool.mainThread.
        Thread({
            adSocketClient = AdSocketClient()
            adSocketClient!!.ad_type = "splash"
            // 4 is the same splash type code this class passes to getAdTypeName and getAD.
            adSocketClient!!.adTypeValue = 4
            adSocketClient!!.ad_position = ClientParams.getAdPosition(splashPosition)
            adSocketClient!!.setOnSocketClientListener(object : AdSocketClient.OnSocketClientListener {
                override fun onConnectServerSuccess() {
                    LogUtil.d(tag, "OnSocketClientListener onConnectServerSuccess: ")
                }

                override fun onGetSessionId() {
                    LogUtil.d(tag, "OnSocketClientListener onGetSessionId: $adSocketClient")
                    // Copies the session's tag and strategy type, which later fill every report
                    // and the cached result; they are registered under a key such as "splash_2"
                    // for position 2.
                    adTag = adSocketClient!!.ad_tag
                    strategyType = adSocketClient!!.ty
                    AdControlManager.setAdTagBean("splash_" + splashPosition, adTag, strategyType)
                    tag = tag + "-" + adSocketClient!!.ad_type + "-" + adSocketClient!!
                        .ad_position + "-" + adTag + "-" + strategyType
                    LogUtil.d(
                        tag, "onGetSessionId: " + adSocketClient!!.ad_type + ", "
                                + adSocketClient!!.ad_position
                    )
                }

                override fun onAdSdkDone(parallelSdkAdBeanList: MutableList<ParallelAdBean?>) {
                    LogUtil.d(tag, "OnSocketClientListener onAdSdkDone: " + parallelSdkAdBeanList.size)
                    LogUtil.d(tag, "loadSdkAd: pull_type = " + adSocketClient?.pull_type)
                    // With no SDK configs, no strategy runs. sdkLoadFinished is set directly so
                    // checkAdResult can resolve on the API ad alone.
                    if (parallelSdkAdBeanList.isEmpty()) {
                        reportConfigLoaded(0)
                        AdStatisticUtil.setSplashLoadTime(adPosition, adTag)
                        ThreadPool.mainThread {
                            this@SplashLoadManager.sdkLoadFinished = true
                            checkAdResult(context, loadCallback)
                        }
                    } else {
                        reportConfigLoaded(parallelSdkAdBeanList.size)
                        ThreadPool.mainThread {
                            // A non-empty list goes to loadSdkAd, whose strategy callback later
                            // sets sdkLoadFinished.
                            this@SplashLoadManager.loadSdkAd(
                                context,
                                splashPosition, parallelSdkAdBeanList, loadCallback
                            )
                        }
                    }
                }

                override fun onAdApiDone(apiAdBeanList: MutableList<ParallelAdBean?>) {
                    LogUtil.d(tag, "OnSocketClientListener onAdApiDone: " + apiAdBeanList.size)
                    // Only marks the API side done; the best API ad itself is read later from
                    // adSocketClient in checkAdResult.
                    adApiDone = true
                    ThreadPool.mainThread { checkAdResult(context, loadCallback) }
                }

                override fun onTimeOut() {
                    LogUtil.d(tag, "OnSocketClientListener onTimeOut: ")
                    // A timeout counts as an end condition for checkAdResult even if the API side
                    // never finishes.
                    timeOutFinished = true
                    if (!adApiDone) {
                        loadFinished = true
                    }
                    ThreadPool.mainThread { checkAdResult(context, loadCallback) }
                }

                override fun onDisconnect() {
                    LogUtil.d(tag, "OnSocketClientListener onDisconnect: ")
                }
            })
            val connect = adSocketClient!!.connect(context)
            LogUtil.d(tag, "loadSplash: connect = $connect")
            // A failed connect ends the load with a null callback on the main thread; a successful
            // one waits for listener events.
            if (!connect) {
                ThreadPool.mainThread { notifyLoadFailed(loadCallback) }
            }
        }).start()
    }

    @Synchronized
    private fun checkAdResult(context: Context, loadCallback: LoadCallback?) {
        if (resultChecked) {
            Log.e(tag, "checkAdResult: hasCheckAdResult")
            return
        }
        LogUtil.d(
            tag, ("checkAdResult: loadSdkFinish: $sdkLoadFinished" +
                    ", onAdApiDoneFinish: $adApiDone, onTimeOutFinish: $timeOutFinished" +
                    ", hasCheckAdResult: $resultChecked")
        )
        // Only its nullness is used, as one of the ways to stop waiting for the API side.
        val zmAdFactory = AdManager.initFactory(context, 1000)
        LogUtil.d(tag, "checkAdResult: zmAdFactory = $zmAdFactory")
        // The SDK side must have finished, and then the factory must be null, the API done, or a
        // timeout seen. For example, if the SDK finishes first while the API is pending and the
        // factory exists, this returns without setting resultChecked, and the next trigger tries
        // again.
        if (sdkLoadFinished && (zmAdFactory == null || adApiDone || timeOutFinished)) {
            resultChecked = true
            LogUtil.d(tag, "checkAdResult: bestSplash = $bestSdkSplash")
            if (adSocketClient != null) {
                val bestApiAd = adSocketClient?.getApiHighestPriceParallelAdBean(context)
                if (bestApiAd != null) {
                    if (bestSdkParallelAdBean != null) {
                        // Ties go to the SDK: SDK 500 against API 500 keeps the SDK ad, while API
                        // 501 switches to prepareApiAd.
                        if (bestSdkParallelAdBean!!.price >= bestApiAd.price) { //若sdk最优广告价格大于等于Api广告价格，显示sdk
                            this.bestParallelAdBean = bestSdkParallelAdBean
                            bestSplash = bestSdkSplash
                        } else { //若api最优广告价格大于sdk最优广告价格，展示api
                            prepareApiAd(context, bestApiAd)
                        }
                    } else { //sdk无广告，api有广告
                        prepareApiAd(context, bestApiAd)
                    }
                } else { //api无广告
                    this.bestParallelAdBean = bestSdkParallelAdBean
                    bestSplash = bestSdkSplash
                }
            }
            LogUtil.d(
                tag, ("checkAdResult: bestSplash = " + bestSplash
                        + ", bestParallelAdBean = " + bestParallelAdBean)
            )
            // With no winner, a failure event is sent and the manager is destroyed before the
            // callback receives null.
            if (bestSplash == null) {
                LogUtil.e(tag, "checkAdResult:结果 无最优广告")
                BiReporter.newInstance()
                    .putString(
                        "op_ad_position_new",
                        AdControlManager.getPositionName(splashPosition)
                    )
                    .putString(
                        "op_ad_type_new",
                        AdControlManager.getAdTypeName(4)
                    )
                    .putString(
                        "op_ad_start_mode",
                        if (SplashManager.isCodeLaunch()) "冷启动" else "热启动"
                    )
                    .putString("op_ad_pull_status", "广告拉取失败")
                    .putBoolean(
                        "op_ad_app_is_foreground",
                        HomeKeyEventReceiver.isUIForeground()
                    )
                    .putString("op_tag", adTag)
                    .putString("op_strategy_type", strategyType)
                    .send("op_ad_event_show")
                destroy()
            } else {
                if (bestParallelAdBean != null) {
                    BiReporter.newInstance()
                        .putString(
                            "op_ad_position_new",
                            AdControlManager.getPositionName(splashPosition)
                        )
                        .putString(
                            "op_ad_type_new",
                            AdControlManager.getAdTypeName(4)
                        )
                        .putString(
                            "op_ad_start_mode",
                            if (SplashManager.isCodeLaunch()) "冷启动" else "热启动"
                        )
                        .putString("op_ad_pull_status", "广告拉取成功")
                        .putBoolean(
                            "op_ad_app_is_foreground",
                            HomeKeyEventReceiver.isUIForeground()
                        )
                        .putInt("op_ad_plat", bestParallelAdBean!!.adPlat)
                        .putString("op_ad_id", bestParallelAdBean!!.adId)
                        .putInt("op_ad_price", bestParallelAdBean!!.price)
                        .putString("op_tag", adTag)
                        .putString("op_strategy_type", strategyType)
                        .putLong("op_ad_diff_load_time", adSocketClient!!.adDiffLoadTime)
                        .send("op_ad_event_show")
                    // The winner's platform, id, price, time in seconds, tag and strategy type are
                    // handed to AdConfigCache keyed by "splash" and the client position.
                    val entity = JSONObject()
                        .put("adPlat", bestParallelAdBean!!.adPlat)
                        .put("adId", bestParallelAdBean!!.adId)
                        .put("price", bestParallelAdBean!!.price)
                        .put("time", System.currentTimeMillis() / 1000)
                        .put("adTag", adTag)
                        .put("ty", strategyType)
                    AdConfigCache(context).restoreAdResult(
                        "splash",
                        ClientParams.getAdPosition(splashPosition), entity
                    )
                }
                LogUtil.d(tag, "checkAdResult: 产生最优广告: $bestParallelAdBean")
            }
            // Called with bestSplash, so a failed resolution also reaches the caller, as null.
            if (loadCallback != null) {
                loadCallback.call(bestSplash)
            }
        }
    }

    /**
     * Turns the winning API bean into a SplashAvd from the factory for its adPlat and registers
     * the shake and container data. It sets showApiAd so showAd takes the API branch. adId must be
     * non-null or the !! below throws.
     */
    private fun prepareApiAd(context: Context, bestApiAd: ParallelAdBean) {
        LogUtil.d(tag, "apiAdWillShow: ")
        // Starts the clock that getApiShowElapsed measures for the "about to show" report.
        apiAdShowTime = System.currentTimeMillis() //记录api广告开始展示时间
        bestParallelAdBean = bestApiAd
        val adPlat = bestApiAd.adPlat
        val adId = bestApiAd.adId
        val zmAdFactory = AdManager.initFactory(context, adPlat)
        LogUtil.d(tag, "apiAdWillShow: adFactory = $zmAdFactory")
        zmAdFactory?.setAd_source(adPlat)
        // bestSplash is null when no factory exists for adPlat; showApiAd is still set true below.
        bestSplash = zmAdFactory?.getAD(4) as SplashAvd?
        val adContainerMap = java.util.LinkedHashMap<String, Any>()
        adContainerMap["adId"] = adId!!
        adContainerMap["adPlat"] = adPlat
        adContainerMap["oaid"] = DataInfo.getOaid()
        val shakeBeanMap = AdConfig.getShakeBeanMap(context)
        LogUtil.d(tag, "apiAdWillShow: adPlat = $adPlat , shakeBeanMap = $shakeBeanMap")
        AdConfig.scheduleSplashAdMapWithShakeBean(
            bestApiAd, AdStatisticUtil.getAdPosition(adPosition), shakeBeanMap, adContainerMap
        )
        if (bestSplash != null) {
            bestSplash!!.onApiLoadSuccess(
                context, bestParallelAdBean?.adData,
                object : AvdParallelCallBack() {
                    // The no-argument dismiss is routed into onAdDismissed(0), so
                    // callBackForAdAction always sees a clearType.
                    override fun onAdDismissed() {
                        super.onAdDismissed()
                        LogUtil.d(tag, "onApiLoadSuccess onAdDismissed: ")
                        onAdDismissed(0)
                    }

                    override fun onAdDismissed(clearType: Int) {
                        super.onAdDismissed(clearType)
                        if (callBackForAdAction != null) {
                            callBackForAdAction!!.onAdDismiss(clearType)
                        }
                    }

                    override fun onAdHandle(action: Int, adMap: MutableMap<String, Any?>) {
                        super.onAdHandle(action, adMap)
                        LogUtil.d(
                            tag, "onAdHandle: action = " + action +
                                    " , bestParallelAdBean = " + bestParallelAdBean
                        )
                        if (bestParallelAdBean != null) {
                            var act = action
                            try {
                                // For action 1004 on a competitive ad with a known price, where -1
                                // marks no price, the price is also sent as win_price.
                                if (1004 == act) {
                                    bestParallelAdBean?.let {
                                        if (it.isCompeteAd && it.price != -1) {
                                            adMap["win_price"] = it.price
                                        }
                                    }
                                }
                                adMap["price_param"] = bestParallelAdBean!!.price
                                adMap["tag"] = bestParallelAdBean!!.tag
                                adMap["ty"] = strategyType
                                // Actions 1004 and 1005 also save the API ad media. Position 4 is
                                // rewritten to 8 in the field itself, so later uses of
                                // splashPosition in this load, including showAd's reports, see 8.
                                if (1004 == act || 1005 == act) {
                                    if (splashPosition == 4) { //主页开屏单独处理
                                        splashPosition = 8
                                    }
                                    AdConfig.scheduleSaveApiAdMedia(
                                        context, splashPosition, adMap,
                                        bestParallelAdBean?.adData
                                    )
                                }
                                LogUtil.d(
                                    tag, ("onApiLoadSuccess onAdHandle: " + act + ", map = " + adMap
                                            + ", mCallBackForAdAction = " + callBackForAdAction)
                                )
                                if (callBackForAdAction != null) {
                                    callBackForAdAction!!.onHandle(act, adMap)
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }, null, adContainerMap
            )
        }
        showApiAd = true
    }


    /**
     * Picks a parallel strategy from the session's ty, feeds it the converted configs and starts
     * loading. Its completion callback records the SDK result and marks the SDK side finished.
     */
    private fun loadSdkAd(
        context: Context, splashPosition: Int, parallelAdConfigList: MutableList<ParallelAdBean?>?,
        loadCallback: LoadCallback?
    ) {
        LogUtil.d(tag, "loadSdkAd:")
        val adParallelStrategy = SplashAdStrategyPlus()
        Log.d(tag, "loadSplash: ty = " + adSocketClient?.ty)
        // "v1" uses SplashAdStrategyPlus, any "v4…" or unknown or null ty uses
        // SplashAdStrategyPlus2, "v3" uses SplashAdStrategyPlus3, and "v0" uses SplashAdStrategy.
        if (TextUtils.equals(adSocketClient?.ty, "v1")) {
            parallelStrategy = adParallelStrategy
            LogUtil.d(tag, "loadSplash: 老并行优化策略")
        } else if (adSocketClient?.ty?.startsWith("v4") == true) {
            parallelStrategy = SplashAdStrategyPlus2()
            LogUtil.d(tag, "loadSplash: 老并行优化策略" + adSocketClient?.ty)
        } else if (TextUtils.equals(adSocketClient?.ty, "v3")) {
            parallelStrategy = SplashAdStrategyPlus3()
            LogUtil.d(tag, "loadSplash: 老并行优化策略3")
        } else if (TextUtils.equals(adSocketClient?.ty, "v0")) {
            parallelStrategy = SplashAdStrategy()
            LogUtil.d(tag, "loadSplash: 老并行老策略")
        } else {
            parallelStrategy = SplashAdStrategyPlus2()
            LogUtil.d(tag, "loadSplash: 老并行优化策略" + adSocketClient?.ty)
        }
        LogUtil.d(
            tag, ("old loadSdkAd: adParallelStrategy = "
                    + parallelStrategy + ", postion = " + splashPosition)
        )
        val adConfigList = adSocketClient!!.getParalleAdConfigList(parallelAdConfigList)
        val init = parallelStrategy?.init(
            context, splashPosition, adConfigList, adSocketClient
        ) {
            // Runs when the strategy finishes. bestParallelAdBean is set here too, but
            // checkAdResult reassigns it when a socket client exists.
            bestSdkSplash = parallelStrategy?.bestParellelAd as SplashAvd?
            bestParallelAdBean = parallelStrategy?.bestParellelAdBean
            if (bestSdkSplash == null) {
                Log.d(tag, "loadSdkAd: destroy003")
            } else {
                // The SDK bean is kept only alongside an actual SDK ad, so a bean without an ad
                // never takes part in the price comparison.
                bestSdkParallelAdBean = parallelStrategy?.bestParellelAdBean
            }
            Log.d(
                tag, ("old loadSdkAd:结束 bestSDKSplashAd = " + bestSdkSplash +
                        ", bestSDKParallelAdBean = " + bestSdkParallelAdBean)
            )
            sdkLoadFinished = true
            // Setting the flag before this call lets checkAdResult pass its SDK condition.
            checkAdResult(context, loadCallback)
        }
        LogUtil.d(
            tag, ("loadSdkAd: SplashAdParallelStrategy init = " + init
                    + ", " + adTag)
        )
        // init is a nullable Boolean, so a missing strategy or a false init both end the load as
        // failed.
        if (init == true) {
            LogUtil.d(tag, "loadSdkAd: 老策略开屏拉取userTag=$adTag")
            AdStatisticUtil.setSplashLoadTime(adPosition, adTag)
            parallelStrategy?.loadMultiAd(context, null)
        } else {
            Log.d(tag, "loadSdkAd: destroy004")
            notifyLoadFailed(loadCallback)
        }
    }

    /**
     * State is destroyed before the caller learns of the failure, so the callback sees a reset
     * manager.
     */
    private fun notifyLoadFailed(loadCallback: LoadCallback?) {
        Log.d(tag, "errorOut: $loadCallback")
        destroy()
        if (loadCallback != null) {
            loadCallback.call(null)
        }
    }

    /**
     * Shows whatever checkAdResult chose: the API branch always returns true, while the SDK branch
     * returns the strategy's result, or false if no strategy exists.
     */
    fun showAd(context: Activity, viewGroup: ViewGroup): Boolean {
        LogUtil.d(
            tag,
            ("showAd: ad展示开屏 adTag: " + adTag + ", showApiAd: " + showApiAd + ", adPostion: " + splashPosition
                    + ", context: " + context + ", viewGroup: " + viewGroup
                    + ", bestParallelAdBean: " + bestParallelAdBean)
        )
        if (bestParallelAdBean == null) {
            Log.e(tag, "showAd: bestParallelAdBean is null, please check code!!!")
        }
        // Show timing is marked for both branches before either ad is displayed.
        SplashManager.markShowEndTime()
        SplashManager.getTimeInfo(context)
        if (showApiAd) { //展示api广告
            AdStatisticUtil.uploadSplashShow(context)
            if (bestParallelAdBean != null) {
                BiReporter.newInstance()
                    .putString(
                        "op_ad_position_new",
                        AdControlManager.getPositionName(splashPosition)
                    )
                    .putString(
                        "op_ad_type_new",
                        AdControlManager.getAdTypeName(4)
                    )
                    .putString(
                        "op_ad_start_mode",
                        if (SplashManager.isCodeLaunch()) "冷启动" else "热启动"
                    )
                    .putString("op_ad_pull_status", "广告即将展示")
                    .putBoolean(
                        "op_ad_app_is_foreground",
                        HomeKeyEventReceiver.isUIForeground()
                    )
                    .putInt("op_ad_plat", bestParallelAdBean!!.adPlat)
                    .putString("op_ad_id", bestParallelAdBean!!.adId)
                    .putInt("op_ad_price", bestParallelAdBean!!.price)
                    .putString("op_tag", adTag)
                    .putString("op_strategy_type", strategyType)
                    .putLong("op_ad_diff_load_time", adSocketClient!!.adDiffLoadTime)
                    .putLong("op_ad_diff_success_time", getApiShowElapsed())
                    .send("op_ad_event_show")
            }
            // Binds the showing Activity before display, since the ad was created with the context
            // given to loadSplash.
            bestSplash?.setContext(context)
            bestSplash?.showAd(viewGroup)
            return true
        } else { //展示sdk广告
            // The SDK strategy likewise gets the Activity before showing.
            parallelStrategy?.updateContext(context)
            return parallelStrategy?.showAd(viewGroup) == true
        }
    }

    /**
     * Stored for the API ad's callbacks and forwarded to the current strategy; a strategy created
     * after this call is not given it here.
     */
    fun setCallBackForAdAction(callBackForAdAction: CallBackForAdAction) {
        Log.d(tag, "setCallBackForAdAction: $callBackForAdAction")
        this.callBackForAdAction = callBackForAdAction
        parallelStrategy?.setCallBackForAdActionI(callBackForAdAction)
    }

    /**
     * Milliseconds since prepareApiAd; if no API ad was prepared, apiAdShowTime is 0 and this
     * returns the current epoch time. abs keeps the value non-negative if the clock moved back.
     */
    fun getApiShowElapsed(): Long {
        return abs((System.currentTimeMillis() - apiAdShowTime).toDouble()).toLong()
    }


    /**
     * Destroys the strategy and socket client, clears load flags and SDK results, and nulls the
     * companion instance so getInstance creates a new manager.
     */
    open fun destroy() {
        Log.d(tag, "destory: $this")
        splashPosition = -1
        parallelStrategy?.destroySelf()
        parallelStrategy = null
        bestParallelAdBean = null
        bestSdkSplash = null
        adSocketClient?.destroy()
        resultChecked = false
        sdkLoadFinished = false
        adApiDone = false
        timeOutFinished = false
        loadFinished = false
        instance = null;

    }

    /**
     * True once checkAdResult or prepareApiAd has set a SplashAvd.
     */
    fun hasBestSplash(): Boolean {
        return bestSplash != null
    }

    /**
     * Records loadStartTime before sending, which reportConfigLoaded subtracts; for example, a
     * start at 1000 ms and configs at 1350 ms report 350.
     */
    private fun reportLoadStart() {
        loadStartTime = System.currentTimeMillis();
        BiReporter.newInstance()
            .putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
            .putString("op_ad_type_new", AdControlManager.getAdTypeName(4))
            .putString("op_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
            .putString("op_ad_pull_status", "广告配置开始拉取")
            .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
            .send("op_ad_event_show")
    }

    /**
     * configSize is 0 when the SDK config list came back empty.
     */
    private fun reportConfigLoaded(configSize: Int) {
        BiReporter.newInstance()
            .putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
            .putString("op_ad_type_new", AdControlManager.getAdTypeName(4))
            .putString("op_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
            .putLong("op_ad_diff_load_time",(System.currentTimeMillis() - loadStartTime))
            .putInt("op_ad_config_size",configSize)
            .putString("op_ad_pull_status", "广告配置拉取结束")
            .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
            .send("op_ad_event_show")
    }

    companion object {
        private var instance: SplashLoadManager? = null

        @JvmStatic
        fun getInstance(): SplashLoadManager? {
            if (instance == null) {
                synchronized(SplashLoadManager::class.java) {
                    if (instance == null) {
                        instance = SplashLoadManager()
                    }
                }
            }
            return instance
        }
    }
}
