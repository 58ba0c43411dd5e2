/*
 * Loads a single banner ad by first getting a bidding strategy from an AdSocketClient on a
 * background thread. It then either runs SDK ads through a parallel strategy or waits on API bids,
 * and picks the higher-priced winner. Socket listener methods and the strategy's completion lambda
 * set the flags loadSdkFinish, onAdApiDoneFinish and onTimeOutFinish, and post work to the main
 * thread. checkAdResult then makes a single decision, reports it through BiReporter, caches the
 * winner and hands it to CallBack. showAd, onResume and closeAd act on the chosen ad afterwards,
 * and destory tears down the strategy and socket and resets the flags.
 */
package com.galtenor.kxqp.avds.banner

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.admodule.adfactory.AdManager
import com.android.app.content.ads.AdControlManager
import com.galtenor.kxqp.analytics.BiReporter
import com.galtenor.kxqp.avds.AdStatisticUtil
import com.galtenor.kxqp.avds.AvdParallelCallBack
import com.galtenor.kxqp.avds.AvdsFactory
import com.galtenor.kxqp.avds.CallBackForAdAction
import com.galtenor.kxqp.avds.NativeAvd
import com.galtenor.kxqp.avds.NativeAvdChild
import com.galtenor.kxqp.avds.config.AdConfig
import com.galtenor.kxqp.avds.old_parallel.IAdParallelStrategy
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver
import com.galtenor.kxqp.avds.socket.AdConfigCache
import com.galtenor.kxqp.avds.socket.AdSocketClient
import com.galtenor.kxqp.avds.socket.ClientParams
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.splash.SplashManager
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.util.LogUtil
import org.json.JSONObject
import kotlin.math.abs

/**
 * Per-load state lives in mutable fields shared between socket callbacks, main-thread runnables
 * and the strategy lambda, so each instance tracks one load at a time.
 */
class BannerAdManager {
    /**
     * Guards checkAdResult so the winner is chosen and CallBack fires at most once until destory
     * resets it.
     */
    var hasCheckAdResult = false
    /**
     * Both adTag and strategyType stay "#" until onGetSessionId copies them from the socket
     * client, so the start-of-config report always carries no tag.
     */
    var adTag = "#"
        private set
    var strategyType = "#"
        private set
    /**
     * Created in loadSdkAd, with the concrete class chosen by the socket client's ty value;
     * destory calls destroySelf and nulls it.
     */
    private var adParallelStrategy: IAdParallelStrategy<NativeAvd>? = null
    /**
     * The bestSDK* pair holds only the SDK race winner, while the best* pair holds the final
     * choice, which may come from the SDK or the API.
     */
    var bestSDKParallelAdBean: ParallelAdBean? = null
    var bestParallelAdBean: ParallelAdBean? = null
    var bestSDKSplashAd: NativeAvd? = null
    var bestSplashAd: NativeAvd? = null
    internal var adSocketClient: AdSocketClient? = null
    /**
     * loadAd sets this to 2 and destory returns it to -1; the layout checks against 3 elsewhere
     * pick layout type 1 only for that position.
     */
    internal var adPosition = -1
    internal var TAG = "BannerAdManager"

    /**
     * Completion flags read together by checkAdResult. apiLoadTimeOut is set only when the timeout
     * arrives before the API result.
     */
    internal var loadSdkFinish = false
    internal var onAdApiDoneFinish = false
    internal var onTimeOutFinish = false
    internal var apiLoadTimeOut = false
    /**
     * Non-null only when an API bid won in checkAdResult and apiAdWillShow produced an ad; showAd
     * branches on it.
     */
    var apiBanner: NativeAvd? = null
    private var callBackForAdAction: CallBackForAdAction? = null
    private var callBack: CallBack? = null
    private var hasDestroy = false
    /**
     * Assigned in loadAd before any callback can read it, because Kotlin throws on reading an
     * unset lateinit.
     */
    internal lateinit var positionType: AdStatisticUtil.AD_POSITION

    /**
     * Starts one load: it stores the callbacks, fixes the position, reports config start, then
     * connects the socket off the main thread.
     */
    fun loadAd(context: Activity, callBack: CallBack?, callBackForAdAction: CallBackForAdAction) {
        this.callBack = callBack
        this.callBackForAdAction = callBackForAdAction
        adPosition = 2
        positionType = AdStatisticUtil.AD_POSITION.APP
        // Records startloadConfigTime before the thread starts, so staticForLoadConfigFinish can
        // measure how long the config took.
        staticForStartLoadConfig()

        // connect runs on a plain background thread, and every listener step that touches ad state
        // posts its work through ThreadPool.mainThread.
        Thread {
            adSocketClient = AdSocketClient().apply {
                ad_type = "splash"
                adTypeValue = 4
                ad_position = ClientParams.getAdPosition(adPosition)

                setOnSocketClientListener(object : AdSocketClient.OnSocketClientListener {
                    override fun onConnectServerSuccess() {
                        LogUtil.d(
                            TAG,
                            "OnSocketClientListener onConnectServerSuccess: "
                        )
                    }

                    // Copies the server's tag and strategy type and registers them with
                    // AdControlManager under "splash_2". It also widens TAG so later logs read
                    // like "BannerAdManager-splash-<position>-<tag>-<ty>".
                    override fun onGetSessionId() {
                        LogUtil.d(
                            TAG,
                            "OnSocketClientListener onGetSessionId: $adSocketClient"
                        )
                        adTag = adSocketClient!!.ad_tag
                        strategyType = adSocketClient!!.ty
                        AdControlManager.setAdTagBean("splash_$adPosition", adTag, strategyType)
                        TAG =
                            "$TAG-${adSocketClient!!.ad_type}-${adSocketClient!!.ad_position}-${adTag}-${strategyType}"
                        LogUtil.d(
                            TAG,
                            "onGetSessionId: " + adSocketClient!!.ad_type + ", " + adSocketClient!!.ad_position
                        )
                    }

                    override fun onAdSdkDone(list: MutableList<ParallelAdBean>) {
                        LogUtil.d(
                            TAG,
                            "OnSocketClientListener onAdSdkDone: " + list.size
                        )
                        LogUtil.d(
                            TAG,
                            "loadSdkAd: pull_type = ${adSocketClient?.pull_type}"
                        )
                        // An empty list means no SDK configs. SDK loading is marked finished at
                        // once, so checkAdResult can decide on API bids alone.
                        if (list.isEmpty()) {
                            staticForLoadConfigFinish(0)
                            //服务器未下发策略
                            AdStatisticUtil.setSplashLoadTime(positionType, adTag)
                            ThreadPool.mainThread(Runnable {
                                loadSdkFinish = true
                                checkAdResult(context)
                            })
                        } else {
                            // With configs present, the SDK race starts on the main thread, and
                            // checkAdResult runs again from the strategy's completion lambda.
                            staticForLoadConfigFinish(list.size)
                            ThreadPool.mainThread(Runnable {
                                loadSdkAd(context, adPosition, list)
                            })
                        }
                    }

                    // Only sets the flag; checkAdResult later asks adSocketClient directly for the
                    // highest API bid.
                    override fun onAdApiDone(list: MutableList<ParallelAdBean>) {
                        LogUtil.d(
                            TAG,
                            "OnSocketClientListener onAdApiDone: " + list.size
                        )
                        onAdApiDoneFinish = true
                        ThreadPool.mainThread(Runnable { checkAdResult(context) })
                    }

                    override fun onTimeOut() {
                        LogUtil.d(
                            TAG,
                            "OnSocketClientListener onTimeOut: "
                        )

                        // Either the timeout or the API result lets checkAdResult stop waiting.
                        // apiLoadTimeOut marks the case where the API never answered.
                        onTimeOutFinish = true
                        if (onAdApiDoneFinish == false) {
                            apiLoadTimeOut = true
                        }
                        ThreadPool.mainThread(Runnable { checkAdResult(context) })
                    }

                    override fun onDisconnect() {
                        LogUtil.d(
                            TAG,
                            "OnSocketClientListener onDisconnect: "
                        )
                    }
                })
            }

            // Blocks this background thread. A false result reports failure through errorOut,
            // which destroys the manager and passes null to CallBack.
            val connect = adSocketClient!!.connect(context)
            LogUtil.d(TAG, "loadSdkAd: connect = $connect")
            if (connect == false) {
                ThreadPool.mainThread(Runnable { errorOut(callBack) })
            }
        }.start()
    }


    // sdk广告拉取结束后，待api结果返回或超时，再选出最优广告
    @Synchronized
    internal fun checkAdResult(context: Context) {
        // @Synchronized together with this flag makes concurrent triggers from the socket listener
        // and the strategy lambda produce one decision.
        if (hasCheckAdResult) {
            Log.e(TAG, "checkAdResult: hasCheckAdResult")
            return
        }

        LogUtil.d(
            TAG,
            "checkAdResult: loadSdkFinish: " + loadSdkFinish + ", onAdApiDoneFinish: " + onAdApiDoneFinish + ", onTimeOutFinish: " + onTimeOutFinish + ", hasCheckAdResult: " + hasCheckAdResult
        )
        // The factory for id 1000 is looked up on every call. When it is null, the code does not
        // wait for an API result once SDK loading is done.
        val zmAdFactory = AdManager.initFactory(context, 1000)
        LogUtil.d(
            TAG, "checkAdResult: zmAdFactory = $zmAdFactory"
        )
        //loadSdkFinish代表本地策略广告拉取结束  此时由于还未超时 不知道最终哪个平台广告价格最高 需要等待 onAdApiDoneFinish 或者超时 onTimeOutFinish
        if (loadSdkFinish && (zmAdFactory == null || onAdApiDoneFinish == true || onTimeOutFinish == true)) {
            // Example: SDK done, factory present, API pending and no timeout means the method
            // returns without setting the flag, and the later onAdApiDone or onTimeOut call
            // re-enters and decides.
            hasCheckAdResult = true
            LogUtil.d(
                TAG,
                "checkAdResult: bestSDKBannerAd = " + bestSDKSplashAd + ", lastAd =" + bestSplashAd + ", SDKParallelAdBean = " + bestSDKParallelAdBean
            )

            // Without a socket client no API comparison is made, and best* keep whatever the
            // strategy lambda stored.
            if (adSocketClient != null) {
                //如果api广告价格最高，则替换广告
                var apiHighestPriceParallelAdBean: ParallelAdBean? = adSocketClient?.getApiHighestPriceParallelAdBean(context)

                if (apiHighestPriceParallelAdBean != null) {
                    if (bestSDKParallelAdBean != null) {
                        // Ties favour the SDK. With SDK 500 and API 500 the SDK ad is kept; with
                        // API 501 the API ad is built, and the code falls back to the SDK ad if
                        // apiAdWillShow returns null.
                        if (bestSDKParallelAdBean!!.price >= apiHighestPriceParallelAdBean!!.price) {
                            checkAdResultForBestSdkBanner()
                        } else {
                            //传递策略给api层
                            apiBanner = apiAdWillShow(context, apiHighestPriceParallelAdBean)
                            if (apiBanner == null) {
                                checkAdResultForBestSdkBanner()
                            }
                        }
                    } else {
                        //传递策略给api层
                        apiBanner = apiAdWillShow(context, apiHighestPriceParallelAdBean)
                    }
                } else {
                    checkAdResultForBestSdkBanner()
                }
            }

            LogUtil.d(
                TAG,
                "checkAdResult: bestSplash = " + bestSplashAd + ", bestParallelAdBean = " + bestParallelAdBean
            )
            // The success event and the cached result need both an ad and its bean; an ad without
            // a bean is still passed to CallBack but not reported.
            if (bestSplashAd != null) {
                if (bestParallelAdBean != null) {
                    BiReporter.newInstance()
                        .putString("op_ad_position_new",  AdControlManager
                            .getPositionName(adPosition))
                        .putString("op_ad_type_new",  AdControlManager
                            .getAdTypeName(4))
                        .putString("op_ad_start_mode",
                            if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                        .putString("op_ad_pull_status", "广告拉取成功")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("op_ad_pull_mode", if (realTimePull) "实时拉取" else "预拉取")
                        .putString("op_ad_real_time_pull_reason", if (realTimePull) realTimePullReason else null)
                        .putInt("op_ad_plat", bestParallelAdBean!!.adPlat)
                        .putString("op_ad_id", bestParallelAdBean!!.adId)
                        .putInt("op_ad_price", bestParallelAdBean!!.price)
                        .putString("op_tag", adTag)
                        .putString("op_strategy_type", strategyType)
                        .putLong("op_ad_diff_load_time",
                            adSocketClient!!.adDiffLoadTime)
                        .send("op_ad_event_show")
                    //缓存本次广告结果
                    val jsonObject = JSONObject()
                    // The cached record stores time in whole seconds, along with the platform, id,
                    // price, tag and strategy type of the winner.
                    jsonObject.put("adPlat", bestParallelAdBean!!.adPlat)
                        .put("adId", bestParallelAdBean!!.adId)
                        .put("price", bestParallelAdBean!!.price)
                        .put("time", System.currentTimeMillis() / 1000)
                        .put("adTag", adTag)
                        .put("ty", strategyType)
                    // Persists the winner under the "splash" type and the mapped position through
                    // AdConfigCache.
                    AdConfigCache(context).restoreAdResult(
                        "splash",
                        ClientParams.getAdPosition(adPosition),
                        jsonObject
                    )
                }

                LogUtil.d(
                    TAG,
                    "checkAdResult: 产生最优广告: $bestParallelAdBean"
                )
            } else {
                LogUtil.e(
                    TAG,
                    "checkAdResult:结果 无最优广告"
                )
                // The failure event carries no platform, id or price, because no bean was chosen.
                BiReporter.newInstance()
                    .putString("op_ad_position_new",  AdControlManager
                        .getPositionName(adPosition))
                    .putString("op_ad_type_new",  AdControlManager
                        .getAdTypeName(4))
                    .putString("op_ad_start_mode",
                        if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("op_ad_pull_status", "广告拉取失败")
                    .putBoolean("op_ad_app_is_foreground",
                        HomeKeyEventReceiver.isUIForeground())
                    .putString("op_tag", adTag)
                    .putString("op_ad_pull_mode", if (realTimePull) "实时拉取" else "预拉取")
                    .putString("op_ad_real_time_pull_reason", if (realTimePull) realTimePullReason else null)
                    .putString("op_strategy_type", strategyType)
                    .send("op_ad_event_show")

                // Tears down the strategy and socket before CallBack receives null below.
                destory()
            }

            // Reached on both branches, so CallBack gets either the chosen ad or null exactly once
            // per decision.
            callBack?.call(bestSplashAd)
        }
    }

    /**
     * Swaps in the SDK ad only when one exists and destroys the previous holder first. The bean is
     * copied even when it is null.
     */
    private fun checkAdResultForBestSdkBanner() {
        if (bestSDKSplashAd != null) {
            bestSplashAd?.destroy()
            bestSplashAd = bestSDKSplashAd
        }
        bestParallelAdBean = bestSDKParallelAdBean
    }

    /**
     * Shows the API winner directly after a "will show" report. Otherwise the strategy renders
     * with layout 1 for position 3, else 0, and shows its own ad.
     */
    fun showAd() {
        Log.d(TAG, "showAd: $apiBanner")
        // This branch dereferences bestParallelAdBean and adSocketClient with !!, relying on
        // checkAdResult having set both when it produced apiBanner.
        if (apiBanner != null) {
            BiReporter.newInstance()
                .putString("op_ad_position_new",  AdControlManager
                    .getPositionName(adPosition))
                .putString("op_ad_type_new",  AdControlManager
                    .getAdTypeName(4))
                .putString(
                    "op_ad_start_mode",
                    if (SplashManager.isCodeLaunch()) "冷启动" else "热启动"
                )
                .putString("op_ad_pull_status", "广告即将展示")
                .putBoolean("op_ad_app_is_foreground",
                    HomeKeyEventReceiver.isUIForeground())
                .putString("op_ad_pull_mode", if (realTimePull) "实时拉取" else "预拉取")
                .putString("op_ad_real_time_pull_reason", if (realTimePull) realTimePullReason else null)
                .putInt("op_ad_plat", bestParallelAdBean!!.adPlat)
                .putString("op_ad_id", bestParallelAdBean!!.adId)
                .putInt("op_ad_price", bestParallelAdBean!!.price)
                .putString("op_tag", adTag)
                .putString("op_strategy_type", strategyType)
                .putLong("op_ad_diff_load_time",
                    adSocketClient!!.adDiffLoadTime)
                .putLong("op_ad_diff_success_time",
                    getAdDiffSuccessTime()
                )
                .send("op_ad_event_show")
            apiBanner?.showAd()
        } else {
            // With no strategy, for example when only the API path ran and failed, both calls are
            // skipped and nothing is shown.
            adParallelStrategy?.renderAd(if (adPosition == 3) 1 else 0)
            adParallelStrategy?.showAd(null)
        }
    }

    /**
     * realTimePull stays false until loadSdkAd runs. realTimePullReason is lateinit and is only
     * read when realTimePull is true, so earlier reports pass null instead of reading it.
     */
    private var realTimePull = false
    private lateinit var realTimePullReason: String
    /**
     * Builds the parallel strategy, configures it and starts the SDK race, which ends by setting
     * loadSdkFinish and calling checkAdResult.
     */
    internal fun loadSdkAd(
        context: Context,
        splashPosition: Int,
        list: MutableList<ParallelAdBean>
    ) {
        LogUtil.d(TAG, "loadSdkAd:")
        Log.d(TAG, "loadSdkAd: ty = ${adSocketClient?.ty}")
        // A ty of "v2" selects NativeAdAdParallelStrategyPlus2; any other value, including null,
        // selects NativeAdAdParallelStrategy.
        if (TextUtils.equals(adSocketClient?.ty, "v2")) {
            adParallelStrategy =
                NativeAdAdParallelStrategyPlus2(
                    context,
                    this
                )
        } else {
            adParallelStrategy =
                NativeAdAdParallelStrategy(
                    context,
                    this
                )
        }

        SplashManager.getInstance().resetAdClickStatistic(splashPosition)
        LogUtil.d(
            TAG,
            "old loadSdkAd: adParallelStrategy = " + adParallelStrategy + ", postion = " + splashPosition
        )

        // Every SDK load here is marked real-time with the same fixed reason, and that reason also
        // appears in later reports.
        realTimePull = true
        realTimePullReason = "无缓存"
        adParallelStrategy?.setRealTimePull(realTimePull)
        adParallelStrategy?.setRealTimePullReason(realTimePullReason)
        adParallelStrategy?.setCallBackForAdActionI(callBackForAdAction)
        val paralleAdConfigList = adSocketClient!!.getParalleAdConfigList(list)
        // The lambda runs when the strategy finishes. bestParallelAdBean is overwritten even when
        // no ad won, but bestSDKParallelAdBean is set only alongside a real ad, so the price
        // comparison in checkAdResult never sees a bean without an ad.
        val init = adParallelStrategy?.init(context, splashPosition, paralleAdConfigList, adSocketClient) {
            bestSDKSplashAd = adParallelStrategy?.bestParellelAd
            bestParallelAdBean = adParallelStrategy?.bestParellelAdBean
            if (bestSDKSplashAd == null) {
                Log.d(TAG, "loadSdkAd: destroy003")
            } else {
                bestSDKParallelAdBean = adParallelStrategy?.bestParellelAdBean
            }

            Log.d(TAG, "old loadSdkAd:结束" +
                        " bestSDKSplashAd = $bestSDKSplashAd, bestSDKParallelAdBean = $bestSDKParallelAdBean")
            loadSdkFinish = true
            checkAdResult(context)
        }
        LogUtil.d(TAG, "loadSdkAd: SplashAdParallelStrategy init = $init, $adTag")
        // loadMultiAd starts only after init succeeds; otherwise the whole load fails through
        // errorOut.
        if (init == true) {
            LogUtil.d(
                TAG,
                "loadSdkAd: 老策略开屏拉取userTag=$adTag"
            )
            AdStatisticUtil.setSplashLoadTime(positionType, adTag)
            adParallelStrategy?.loadMultiAd(context,null)
        } else {
            Log.d(TAG, "loadSdkAd: destroy004")
            errorOut(callBack)
        }
    }

    /**
     * Builds and loads the winning API ad. It destroys the previous best ad, creates a new one
     * from the platform's factory via getAD(1), and feeds it the bid's adData. It returns null
     * when the factory is missing or getAD yields nothing.
     */
    private fun apiAdWillShow(context: Context, parallelAdBean: ParallelAdBean): NativeAvd? {
        LogUtil.d(TAG, "apiAdWillShow: $bestSplashAd")
        bestSplashAd?.destroy()
        val adPlat = parallelAdBean.adPlat
        // Stamps the time used by getAdDiffSuccessTime in showAd.
        adActionSuccessTime = System.currentTimeMillis()
        bestParallelAdBean = parallelAdBean
        val adId = bestParallelAdBean!!.adId
        val adFactory: AvdsFactory? = AdManager.initFactory(context, adPlat)
        LogUtil.d(TAG, "apiAdWillShow: adFactory = $adFactory")
        adFactory?.ad_source = adPlat
        bestSplashAd = adFactory?.getAD(1) as NativeAvd?
        val map = mutableMapOf<String, Any?>()
        map["adId"] = adId
        map["adPlat"] = adPlat
        map["oaid"] = DataInfo.getOaid()
        // Position 3 adds layoutType 1 to the request map and passes 1 to BannerCallBack; other
        // positions pass 0.
        val b = adPosition == 3
        if (b) {
            map["layoutType"] = 1
        }

        val shakeBeanMap = AdConfig.getShakeBeanMap(context)
        LogUtil.d(
            TAG,
            "apiAdWillShow: adPlat = $adPlat , shakeBeanMap = $shakeBeanMap"
        )
        // Enriches each ad event before forwarding it. Action 1004 adds win_price for competing
        // bids with a known price, every event gets the bean's tag and price_param, and 1004 or
        // 1005 also schedules saving media.
        val parallelCallBack = object : AvdParallelCallBack() {
            override fun onAdHandle(action: Int, map: MutableMap<String, Any>) {
                super.onAdHandle(action, map)
                LogUtil.d(TAG, "onAdHandle: action = $action , bestParallelAdBean = " + bestParallelAdBean)
                // Events arriving after destory has cleared the bean are dropped.
                if (bestParallelAdBean == null) return

                try {
                    //竞价广告回传胜出价格
                    if (1004 == action) {
                        if (bestParallelAdBean!!.isCompeteAd && bestParallelAdBean!!.price != -1) {
                            map.put("win_price", bestParallelAdBean!!.price)
                        }
                    }

                    map.put("tag",bestParallelAdBean!!.tag)
                    //上报开屏广告的配置价格
                    map.put("price_param", bestParallelAdBean!!.price)
                    if (1004 == action
                        ||  1005 == action) {
                        AdConfig.scheduleSaveApiAdMedia(
                            context,
                            7,
                            map,
                            bestParallelAdBean?.adData
                        )
                    }

                    LogUtil.d(
                        TAG,
                        "onApiLoadSuccess onAdHandle: $action, map = $map"
                    )
                    callBackForAdAction?.onHandle(action, map)
                    SplashManager.getInstance()
                        .handleSplashStatistic(
                            context,
                            action,
                            map,
                            adPosition,
                            bestParallelAdBean?.getIs_now() ?: false
                        )

                } catch (e: Exception) {
                    // Exceptions are caught here so a failing report or save does not propagate
                    // back into the ad SDK's callback.
                    e.printStackTrace()
                }
            }
        }


        // BannerCallBack receives the same ad and bean chosen above, plus this manager, so its
        // completion can reach back into this state.
        val adDoneCallBack =
            BannerCallBack(
                context, if (b) 1 else 0,parallelCallBack, bestSplashAd, parallelAdBean, this
            )
        // Shake settings and the request map are handed over before onApiLoadSuccess, so they are
        // in place when the load starts.
        adDoneCallBack.scheduleBannerAdMapWithShakeBean(shakeBeanMap, map)

        bestSplashAd?.onApiLoadSuccess(
            context,
            bestParallelAdBean?.adData,
            adDoneCallBack,
            null,
            map
        )

        return bestSplashAd
    }

    private var adActionSuccessTime = 0L
    /**
     * abs keeps the result non-negative. If apiAdWillShow never ran, adActionSuccessTime is 0 and
     * the result is the current epoch milliseconds.
     */
    fun getAdDiffSuccessTime(): Long {
        return abs(System.currentTimeMillis() - adActionSuccessTime)
    }

    /**
     * Common failure exit: destory runs first, then CallBack receives null.
     */
    private fun errorOut(back: CallBack?) {
        Log.d(TAG, "errorOut: $back")
        destory()
        back?.call(null)
    }

    /**
     * Only ads that are NativeAvdChild instances get the resume signal; other types ignore it.
     */
    fun onResume() {
        Log.d(TAG, "onResume: ")
        (bestSplashAd as? NativeAvdChild)?.onResume()
    }


    /**
     * Destroys the current ad even when no bean exists. The close report, sent as
     * op_ad_event_click, needs a bean.
     */
    fun closeAd() {
        Log.d(TAG, "closeAd: ")
        bestSplashAd?.destroy()
        if (bestParallelAdBean == null) return
        BiReporter.newInstance()
            .putString("op_ad_position_new", AdControlManager
                .getPositionName(adPosition))
            .putString("op_ad_type_new", AdControlManager
                .getAdTypeName(4))
            .putString("op_ad_start_mode",
                if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
            .putString("op_ad_pull_status", "关闭广告")
            .putString("op_tag", adTag)
            .putString("op_ad_pull_mode", if (realTimePull) "实时拉取" else "预拉取")
            .putInt("op_ad_plat", bestParallelAdBean!!.adPlat)
            .putString("op_ad_id", bestParallelAdBean!!.adId)
            .putInt("op_ad_price", bestParallelAdBean!!.price)
            .putString("op_strategy_type", strategyType)
            .send("op_ad_event_click")
    }

    private var startloadConfigTime = 0L
    /**
     * Marks the start of the config request; called from loadAd after adPosition is set to 2.
     */
    private fun staticForStartLoadConfig() {
        startloadConfigTime = System.currentTimeMillis()
        BiReporter.newInstance()
            .putString("op_ad_position_new",  AdControlManager
                .getPositionName(adPosition))
            .putString("op_ad_type_new",  AdControlManager
                .getAdTypeName(4))
            .putString("op_ad_start_mode",
                if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
            .putString("op_ad_pull_status", "广告配置开始拉取")
            .putBoolean("op_ad_app_is_foreground",
                HomeKeyEventReceiver.isUIForeground())
            .send("op_ad_event_show")
    }

    /**
     * configSize is 0 when the server sent no SDK configs, and the load time is measured from
     * staticForStartLoadConfig.
     */
    internal fun staticForLoadConfigFinish(configSize: Int) {
        BiReporter.newInstance()
            .putString("op_ad_position_new",  AdControlManager
                .getPositionName(adPosition))
            .putString("op_ad_type_new",  AdControlManager
                .getAdTypeName(4))
            .putString("op_ad_start_mode",
                if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
            .putLong("op_ad_diff_load_time",
                System.currentTimeMillis() - startloadConfigTime)
            .putInt("op_ad_config_size", configSize)
            .putString("op_ad_pull_status", "广告配置拉取结束")
            .putBoolean("op_ad_app_is_foreground",
                HomeKeyEventReceiver.isUIForeground())
            .send("op_ad_event_show")
    }

    /**
     * hasDestroy is never cleared, so only the first call tears anything down. Flags are reset so
     * that a late checkAdResult does not see finished loads, while bestSplashAd and apiBanner keep
     * their values.
     */
    fun destory() {
        Log.d(TAG, "destory: $this, hasDestroy: $hasDestroy")
        if (hasDestroy) return
        hasDestroy = true
        adPosition = -1
        adParallelStrategy?.destroySelf()
        adParallelStrategy = null
        bestParallelAdBean = null
        bestSDKSplashAd = null
        adSocketClient?.destroy()

        hasCheckAdResult = false
        loadSdkFinish = false
        onAdApiDoneFinish = false
        onTimeOutFinish = false
        apiLoadTimeOut = false
    }


    /**
     * Receives the chosen ad, or null on any failure path.
     */
    interface CallBack {
        fun call(ad: NativeAvd?)
    }
}
