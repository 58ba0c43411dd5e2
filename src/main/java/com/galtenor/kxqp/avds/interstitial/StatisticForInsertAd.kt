/*
 * Turns interstitial ad callbacks, each an action code plus a parameter map, into two kinds of
 * reports. One is a JSON string statistic sent through StatisticsBuilder under key 181000. The
 * other is BiReporter events for fill, show, exposure, click and self-render exposure.
 * postStatistic handles one callback: it resolves a price, builds the JSON payload, adds the BI
 * reporting for that action, then sends the statistic either immediately or the batched way. The
 * companion flags hasLoadedAd and hasExposureAd are shared by all instances; the show action
 * (1004) starts a 2-second timer that reads hasExposureAd, which the exposure action (1006) sets.
 * The companion helpers report the remove-ads button and how the ad was dismissed, both from an
 * AdReportBiBaseBean.
 */
package com.galtenor.kxqp.avds.interstitial

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import com.android.app.content.ads.AdControlManager
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay
import com.mibelor.bytedancebi.upload.BiEventUploader
import com.galtenor.kxqp.analytics.BiReporter
import com.galtenor.kxqp.avds.AdStatisticUtil
import com.galtenor.kxqp.avds.config.AdConfig
import com.galtenor.kxqp.avds.config.AdReportBiBaseBean
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.sdk.StatisticsBuilder
import com.galtenor.kxqp.splash.SplashManager
import com.galtenor.kxqp.util.JsonFormateUtil
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.util.Md5Util

/**
 * Each instance keeps its own timer, adUniqueId and click counter, while the load and exposure
 * flags live in the companion and are shared across instances.
 */
class StatisticForInsertAd {
    val TAG = "StatisticForInsertAd"

    /**平台展示回调后没有曝光回调，则再上报埋点*/
    private var mTimer: CountDownTimer? = null

    /**
     * Sent as op_ad_unique_id with show, click, exposure and self-render BI events; this class
     * never assigns it, so it stays null unless the caller sets it.
     */
    var adUniqueId: String? = null

    /**
     * A null map logs and returns with nothing sent. "adPlat" must be present and numeric, because
     * a missing key becomes the text "null" and toInt then throws.
     */
    fun postStatistic(context: Context, action: Int, map: Map<String, Any>?, splashPosition: Int, needImmediate: Boolean) {
        if (map == null) {
            Log.e(TAG, "postStatistic: map is null")
            return
        }
        val adPlat = map.get("adPlat").toString().toInt()
        val adId = map.get("adId").toString()
        val adTag = map.get("tag").toString()
        // Price is resolved only for actions 1001, 1004, 1005, 1006 and 1008, and is 0 otherwise.
        // A digits-only win_price wins; otherwise a price that is not empty or "null" is used;
        // otherwise price_param. Example: price "null", price_param "350", win_price "null" gives
        // 350; win_price "500" gives 500. Text such as "12.5" or "-1" gives 0, and a digits-only
        // value too large for Int makes toInt throw.
        val price = if (action == 1001 || action == 1008
                || (action in 1004..1006)) {
            var priceParam = map["price"].toString()
            var priceObj = map["price_param"].toString()
            val winPrice = map["win_price"].toString()

            Log.d(TAG, "handleSplashResult: action = $action, $adPlat, $adId, priceObj = $priceParam, winPrice = $winPrice, pricePObj = $priceObj")

            if(!TextUtils.isEmpty(winPrice) && TextUtils.isDigitsOnly(winPrice)) {
                priceParam = winPrice
            }
            if (!TextUtils.isEmpty(priceParam) && !priceParam.equals("null", true)) {
                priceObj = priceParam
            }

            if (!TextUtils.isEmpty(priceObj) && TextUtils.isDigitsOnly(priceObj)) {
                priceObj.toInt()
            } else {
                0
            }
        } else 0

        // This payload is shared by all actions, and some cases below append fields before it is
        // built into the statistic; "ty" is the strategy type looked up with the key
        // "insert_<splashPosition>".
        val builder = JsonFormateUtil.getInstance().builder()
                .addElements("adType", splashPosition)
                .addElements("adPlat", adPlat)
                .addElements("adId", adId)
                .addElements("action", action)
                .addElements("tag", adTag)
                .addElements("ty",  AdControlManager.getStrategyType("insert_$splashPosition"))
        // Stays null for any action code not listed below, so the description then reads
        // "插屏广告-null" and the statistic is still sent.
        var actionStr: String? = null
        when (action) {
            1000 -> {
                actionStr = "请求"
            }
            1001 -> {
                actionStr = "请求成功"
                // Because the flag sits in the companion, the fill event goes out only on the
                // first 1001 across all instances, until resetHasLoadedAd(false) clears it.
                if (!hasLoadedAd) {
                    hasLoadedAd = true
                    BiReporter.newInstance().putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
                            .putString("op_ad_type_new", AdControlManager.getAdTypeName(2))
                            .putString("op_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                            .putString("op_ad_pull_status", "广告平台填充")
                            .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                            .putInt("op_ad_plat", adPlat)
                            .putString("op_ad_id", adId)
                            .putString("op_tag", adTag)
                            .putString("op_strategy_type", AdControlManager.getStrategyType("insert_" + splashPosition))
                            .send("op_ad_event_show")
                }
                // bidding_price is added only when price_param converts to -1 and price converts
                // to 0 or more.
                val priceObj = map.get("price")
                val pricePObj = map.get("price_param")
                val price = AdControlManager.toInt(priceObj)
                val pricePInt = AdControlManager.toInt(pricePObj)
                if (pricePInt == -1 && price >= 0) {
                    builder.addElements("bidding_price", price)
                }

            }
            1002 -> {
                actionStr = "请求失败"
            }
            1003 -> {
                actionStr = "请求超时"
            }
            1004 -> {
                actionStr = "展示"
                val positionTy = AdControlManager.getStrategyType("insert_$splashPosition")
                // The debug toast shows the price resolved at the top of the method, not the raw
                // map value.
                if (DataInfo.isShowAdDebugInfo()) {
                    ToastUtil.showToast(context, "插屏-平台:" + adPlat + ", Id:" + adId + ", tag:" + adTag + ", " + positionTy + "  , price:" + price)
                }
                if (map.containsKey("win_price")) {
                    // Here win_price must be stored as an Int, because the cast throws otherwise,
                    // even though the price parsing above reads the same key as text.
                    builder.addElements("win_price", map["win_price"] as Int)
                    Log.d(TAG, "postStatistic: 展示" + builder.build())
                }
                // If a media URL is present, it is uploaded with its MD5 and the saved rule id;
                // the last argument is 1 for show and 2 for click.
                if (map.containsKey("media_url")) {
                    val mediaUrl = map.get("media_url").toString()
                    val mediaBean = AdConfig.getSaveAdMediaBean(context)
                    val info = JsonFormateUtil.getInstance().builder()
                            .addElements("rule_id", mediaBean?.ruleId)
                            .addElements("adPlat", adPlat)
                            .addElements("adId", adId)
                            .addElements("action", action)
                            .addElements("media_url", mediaUrl)
                            .addElements("media_url_md5", Md5Util.md5(mediaUrl))
                            .build()
                    AdStatisticUtil.uploadSplashMediaInfo(context, info, 1)
                }

                // Kept in a local so the timer below can send the same event again with only the
                // pull status changed.
                val biReport = BiReporter.newInstance().putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
                        .putString("op_ad_type_new", AdControlManager.getAdTypeName(2))
                        .putString("op_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                        .putString("op_ad_pull_status", "广告jar展示回调")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("op_ad_unique_id", adUniqueId)
                        .putInt("op_ad_plat", adPlat)
                        .putString("op_ad_id", adId)
                        .putString("op_tag", adTag)
                        .putString("op_strategy_type", AdControlManager.getStrategyType("insert_" + splashPosition))
                        .putInt("op_ad_price", price)
                        .putLong("op_ad_diff_load_time", AdStatisticUtil.getInsertDiffLoadTime())
                biReport.send("op_ad_event_show")
                // The fallback timer runs only for adPlat below 1000. Each show cancels any
                // pending timer before starting a new one, and the timer is created on the main
                // thread because CountDownTimer posts through a Looper.
                if (adPlat < 1000) {
                    ThreadPool.mainThread {
                        if (mTimer != null) {
                            mTimer?.cancel()
                        }
                        mTimer = object : CountDownTimer(2000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                            }

                            // After 2 seconds, if no exposure (1006) has set hasExposureAd, the
                            // show event is sent again marked "广告平台展示回调失败". That flag is shared
                            // and cleared only by resetHasLoadedAd, so an exposure from an earlier
                            // ad also stops this report.
                            override fun onFinish() {
                                Log.d(TAG, "run: AD_PLAT_SHOW_FAIL:$hasExposureAd")
                                //平台展示失败回调
                                if (!hasExposureAd) {
                                    biReport.putString("op_ad_pull_status", "广告平台展示回调失败")
                                            .send("op_ad_event_show")
                                }
                            }
                        }
                        mTimer?.start()
                    }
                }
            }
            1005 -> {
                actionStr = "点击"
                // With a limit of 1, only the first click on an instance is reported. Later clicks
                // return at this point, which skips the StatisticsBuilder statistic as well, not
                // just the BI event.
                if (adClickStatisticCount >= MAX_AD_CLICK_STATISTIC_COUNT) {
                    return
                }
                adClickStatisticCount++
                BiReporter.newInstance().putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
                        .putString("op_ad_type_new", AdControlManager.getAdTypeName(2))
                        .putString("op_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                        .putString("op_ad_unique_id", adUniqueId)
                        .putString("op_pull_status", "广告素材点击")
                        .putInt("op_ad_plat", adPlat)
                        .putString("op_ad_id", adId)
                        .putString("op_tag", adTag)
                        .putString("op_strategy_type", AdControlManager.getStrategyType("insert_$splashPosition"))
                        .putInt("op_ad_price", price)
                        .send("op_ad_event_click")
                if (map.containsKey("media_url")) {
                    val mediaUrl = map.get("media_url").toString()
                    val mediaBean = AdConfig.getSaveAdMediaBean(context)
                    val info = JsonFormateUtil.getInstance().builder()
                            .addElements("rule_id", mediaBean?.ruleId)
                            .addElements("adPlat", adPlat)
                            .addElements("adId", adId)
                            .addElements("action", action)
                            .addElements("media_url", mediaUrl)
                            .addElements("media_url_md5", Md5Util.md5(mediaUrl))
                            .build()
                    AdStatisticUtil.uploadSplashMediaInfo(context, info, 2)
                }
            }
            1006 -> {
                actionStr = "曝光"
                // An exposure cancels the pending fallback timer and sets the shared flag, so the
                // timer's onFinish sends nothing extra.
                if (mTimer != null) {
                    mTimer?.cancel()
                }
                hasExposureAd = true
                BiReporter.newInstance().putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
                        .putString("op_ad_type_new", AdControlManager.getAdTypeName(2))
                        .putString("op_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                        .putString("op_ad_pull_status", "广告平台展示回调")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("op_ad_unique_id", adUniqueId)
                        .putInt("op_ad_plat", adPlat)
                        .putString("op_ad_id", adId)
                        .putString("op_tag", adTag)
                        .putString("op_strategy_type", AdControlManager.getStrategyType("insert_$splashPosition"))
                        .putInt("op_ad_price", price)
                        .send("op_ad_event_show")
            }
            // A self-render exposure neither cancels the fallback timer nor sets hasExposureAd, so
            // the fallback can still fire after it.
            1008 -> {
                actionStr = "自渲染曝光"
                BiReporter.newInstance().putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
                        .putString("op_ad_type_new", AdControlManager.getAdTypeName(2))
                        .putString("op_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                        .putString("op_ad_pull_status", "广告自渲染曝光")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("op_ad_unique_id", adUniqueId)
                        .putInt("op_ad_plat", adPlat)
                        .putString("op_ad_id", adId)
                        .putString("op_tag", adTag)
                        .putString("op_strategy_type", AdControlManager.getStrategyType("insert_" + splashPosition))
                        .putInt("op_ad_price", price)
                        .send("op_ad_event_show")
            }
        }
        // The builder is built here, after every case has added its fields; the call is null-safe,
        // so sending is skipped if getInstance().builder() returns null.
        val builds = StatisticsBuilder.getInstance().builder().setDescription("插屏广告-" + actionStr).setPriKey1(181000).setStringKey1(builder.build())
        // The position label is used only in the debug log below; positions other than 1 and 4 log
        // an empty name.
        val statisticName = when (splashPosition) {
            1 -> "主界面"
            4 -> "HOME"
            else -> ""
        }
        val product = builder.build()
        LogUtil.d(TAG, "handleInsertAdStatistic: \ttag: $adTag" +
                ", ty: ${AdControlManager.getStrategyType("insert_" + splashPosition)}" + "" +
                ", adPlat: $adPlat, " +
                "\t$adId, \t\t$action:$actionStr, " +
                "\t\t$splashPosition:$statisticName, \t\t${if (needImmediate) "实时" else "非实时"}, \t\t" +
                "$product")
        // needImmediate chooses between buildImmediate and build, both given the application
        // context.
        if (needImmediate) {
            builds?.buildImmediate(context.applicationContext)
        } else {
            builds?.build(context.applicationContext)
        }
    }

    companion object {
        /**
         * Shared across instances; while true, the 1001 case skips the fill BI event.
         */
        var hasLoadedAd: Boolean = false

        /**是否收到过展示回调，超时判断广告平台展示失败，则补充上报*/
        var hasExposureAd: Boolean = false

        /**设置是否已加载广告，会影响平台填充的上报*/
        @JvmStatic
        fun resetHasLoadedAd(hasLoadedAd: Boolean) {
            // Both flags are set to the same value, so passing false both re-enables the fill
            // report and marks that no exposure has arrived yet.
            StatisticForInsertAd.hasLoadedAd = hasLoadedAd
            StatisticForInsertAd.hasExposureAd = hasLoadedAd
        }

        /**去广告按钮状态上报*/
        @JvmStatic
        fun reportNoAdBtn(baseBean: AdReportBiBaseBean?, action: String) {
            // A null bean sends nothing.
            if (baseBean == null) {
                return
            }
            val builder = getBaseReportBiBean(baseBean)
            val currentPage = AdControlManager.getPositionName(baseBean.splashPosition)
            val btnName = currentPage + AdControlManager.getAdTypeName(2) + "-去广告按钮"
            // For a show action, the BI event gets the button-exposure status and load time, and a
            // feature-display event is uploaded. For a click action, a click event is uploaded
            // instead. Any other action string is still sent, carrying only the base fields.
            if (TextUtils.equals(action, "op_ad_event_show")) {
                builder.putString("op_ad_pull_status", "去广告按钮曝光")
                        .putLong("op_ad_diff_load_time", AdStatisticUtil.getInsertDiffLoadTime())
                val biEventFeatureDisplay = BiEventFeatureDisplay()
                biEventFeatureDisplay.current_page = currentPage
                biEventFeatureDisplay.function_name = btnName
                BiEventUploader.getInstance().uploadFeatureDisplayEvent(biEventFeatureDisplay)
            }
            if (TextUtils.equals(action, "op_ad_event_click")) {
                builder.putString("op_pull_status", "会员去广告按钮点击")
                val biEventClick = BiEventClick()
                biEventClick.current_page = currentPage
                biEventClick.button_name = btnName
                BiEventUploader.getInstance().uploadClickEvent(biEventClick)
            }
            builder.send(action)
        }

        /**广告关闭方式上报*/
        @JvmStatic
        fun reportBiDismissType(baseBean: AdReportBiBaseBean?, dismissType: String) {
            // Nothing is sent for a null bean; the dismiss type travels as op_pull_status inside a
            // click event.
            baseBean?.run {
                val builder = getBaseReportBiBean(baseBean)
                builder.putString("op_pull_status", dismissType)
                builder.send("op_ad_event_click")
            }
        }

        private fun getBaseReportBiBean(adReportBiBaseBean: AdReportBiBaseBean) : BiReporter{
            // Same digits-only rule as postStatistic: an empty or non-numeric priceObj gives price
            // 0.
            val price = if (!TextUtils.isEmpty(adReportBiBaseBean.priceObj) && TextUtils.isDigitsOnly(adReportBiBaseBean.priceObj)) {
                adReportBiBaseBean.priceObj.toInt()
            } else 0

            // Shared base for the companion reports: position, type, start mode, platform, id,
            // price, tag, unique id and strategy type.
            val builder = BiReporter.newInstance().putString("op_ad_position_new", AdControlManager.getPositionName(adReportBiBaseBean.splashPosition))
                    .putString("op_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putString("op_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putInt("op_ad_plat", adReportBiBaseBean.adPlat)
                    .putString("op_ad_id", adReportBiBaseBean.adId)
                    .putInt("op_ad_price", price)
                    .putString("op_tag", adReportBiBaseBean.adTag)
                    .putString("op_ad_unique_id", adReportBiBaseBean.adUniqueId)
                    .putString("op_strategy_type", AdControlManager.getStrategyType("insert_" + adReportBiBaseBean.splashPosition))
            return builder

        }
    }

    /**
     * Counts the clicks reported by this instance; it is never reset, so the click limit holds for
     * the whole life of the object.
     */
    private var adClickStatisticCount = 0
    private val MAX_AD_CLICK_STATISTIC_COUNT = 1

}
