/*
 * Turns one rewarded-video ad event, given as an action code plus a map of ad fields, into two
 * kinds of reports: a JSON statistic record sent through StatisticsBuilder, and, for selected
 * actions, a BiReporter event. postAdStatistic first works out a price and the pull mode from the
 * map, then builds the shared JSON fields, then lets the action branch add fields and send the BI
 * event, and only then builds the JSON and submits it. The single piece of state is a per-instance
 * click counter, so only the first click action on an instance is reported.
 */
package com.galtenor.kxqp.avds.reward

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.app.content.ads.AdControlManager
import com.galtenor.kxqp.analytics.BiReporter
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver
import com.galtenor.kxqp.sdk.StatisticsBuilder
import com.galtenor.kxqp.splash.SplashManager
import com.galtenor.kxqp.util.JsonFormateUtil
import com.galtenor.kxqp.util.LogUtil

class RewardStatistic {

    /**
     * Number of click actions (1005) already reported by this instance; once it is above zero,
     * later click actions return before anything is sent, and nothing in this class resets it.
     */
    private var adClickStatisticCount = 0

    /**
     * Reports one ad event; adPlat must be in the map as a numeric value, while the other keys are
     * optional, and needImmediate only picks which StatisticsBuilder submit call is used.
     */
    fun postAdStatistic(
        context: Context,
        action: Int,
        map: Map<String, Any?>,
        splashPosition: Int,
        needImmediate: Boolean,
        tag: String,
        ty: String,
        entryName: String,
        adDiffLoadTime: Long
    ) {
        // A missing adPlat key becomes the text "null" and a non-numeric value fails too, so
        // either makes toInt throw NumberFormatException before anything is reported.
        val adPlatInt = map["adPlat"].toString().toInt()
        val adId = map["adId"].toString()
        var price = 0
        // Price is resolved only for these actions and stays 0 for all others, including 1000,
        // 1002 and 1003.
        when (action) {
            1001, 1004, 1005, 1006, 1008, 1009, 1010, 1011 -> {
                var priceObj = map["price"].toString()
                var pricePObj = map["price_param"].toString()
                val winPrice = map["win_price"].toString()
                Log.d(
                    TAG,
                    "postAdStatistic: action = $action, $adPlatInt, $adId" +
                            ", priceObj = $priceObj, winPrice = $winPrice" +
                            ", pricePObj = $pricePObj"
                )
                // win_price takes precedence over price, which takes precedence over price_param
                if (!TextUtils.isEmpty(winPrice) && TextUtils.isDigitsOnly(winPrice)) {
                    // Missing keys arrive here as the text "null", which is not all digits, so an
                    // absent win_price never replaces price.
                    priceObj = winPrice
                }
                if (!TextUtils.isEmpty(priceObj) && !priceObj.equals("null", ignoreCase = true)) {
                    // Any non-empty, non-"null" price replaces price_param even when it is not an
                    // integer, so price "12.5" with price_param "50" leaves price at 0 instead of
                    // 50.
                    pricePObj = priceObj
                }
                // Worked example: win_price "120" and price "100" give 120; with neither present
                // and price_param "50" the result is 50; negative text such as "-1" fails
                // isDigitsOnly and gives 0.
                if (!TextUtils.isEmpty(pricePObj) && TextUtils.isDigitsOnly(pricePObj)) {
                    price = pricePObj.toInt()
                }
            }

            else -> {
            }
        }
        val isRealPull: Boolean
        var realPullReason: String? = null
        if (map.containsKey("is_real_pull")) {
            // A present key holding null or a non-Boolean value makes this cast throw; only a
            // missing key falls back to a real pull.
            isRealPull = map["is_real_pull"] as Boolean
            if (isRealPull && map.containsKey("real_pull_reason")) {
                // The reason is read only for real pulls, and a present key mapped to null becomes
                // the text "null".
                realPullReason = map["real_pull_reason"].toString()
            }
        } else {
            // With no is_real_pull key the event counts as a real pull, and the reason stays null.
            isRealPull = true
        }
        val jsonStr: String
        // Common JSON fields for every action; the branches below may add more before build() at
        // the end.
        val builder = JsonFormateUtil.getInstance().builder()
            .addElements("adType", splashPosition)
            .addElements("adPlat", adPlatInt)
            .addElements("adId", adId)
            .addElements("tag", tag)
            .addElements("ty", ty)
            .addElements("action", action)
        // The branch result is the label used in the description and the log; unlisted actions
        // such as 1007 and 1008 give null, which shows as "null" in the description text.
        val postStr = when (action) {
            1000 -> "请求"
            1001 -> {
                val priceObj = map["price"]
                val pricePParamObj = map["price_param"]
                // These values are converted again from the raw map objects with
                // AdControlManager.toInt, and this local price shadows the one resolved above.
                val price = AdControlManager.toInt(priceObj)
                val pricePParam = AdControlManager.toInt(pricePParamObj)
                // bidding_price is added only when price_param converts to -1 and price to zero or
                // more.
                if (pricePParam == -1 && price >= 0) {
                    builder.addElements("bidding_price", price)
                }
                "请求成功"
            }

            1002 -> "请求失败"
            1003 -> "请求超时"
            1010 -> {
                // Sends a show event whose pull-status field marks playback completion, using the
                // price resolved earlier.
                BiReporter.newInstance()
                    .putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
                    .putString("op_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putString("op_entry_name", entryName)
                    .putString(
                        "op_ad_start_mode",
                        if (SplashManager.isCodeLaunch()) "冷启动" else "热启动"
                    )
                    .putString("op_ad_pull_status", "广告播放完成")
                    .putString("op_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putString("op_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putInt("op_ad_plat", adPlatInt)
                    .putString("op_ad_id", adId)
                    .putString("op_tag", tag)
                    .putString("op_strategy_type", ty)
                    .putInt("op_ad_price", price)
                    .send("op_ad_event_show")
                "广告播放完成"
            }

            1004 -> {
                if (price > 0) {
                    // win_price goes into the JSON only for a positive resolved price, so a price
                    // of 0 leaves the field out.
                    builder.addElements("win_price", price)
                }
                // This show event and the one for 1006 are the only ones that carry the foreground
                // flag; only this one also carries adDiffLoadTime.
                BiReporter.newInstance()
                    .putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
                    .putString("op_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putString("op_entry_name", entryName)
                    .putString(
                        "op_ad_start_mode",
                        if (SplashManager.isCodeLaunch()) "冷启动" else "热启动"
                    )
                    .putString("op_ad_pull_status", "广告jar展示回调")
                    .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("op_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putString("op_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putInt("op_ad_plat", adPlatInt)
                    .putString("op_ad_id", adId)
                    .putString("op_tag", tag)
                    .putString("op_strategy_type", ty)
                    .putInt("op_ad_price", price)
                    .putLong("op_ad_diff_load_time", adDiffLoadTime)
                    .send("op_ad_event_show")
                "展示"
            }

            1005 -> {
                if (adClickStatisticCount > 0) {
                    Log.d(
                        TAG,
                        "postAdStatistic: has report click: $adClickStatisticCount"
                    )
                    // Returning here also skips the JSON statistic, so a repeated click produces
                    // no report of either kind.
                    return
                }
                // The counter goes up before the event is sent, so only the first click on this
                // instance gets through.
                adClickStatisticCount++
                BiReporter.newInstance()
                    .putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
                    .putString("op_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putString("op_entry_name", entryName)
                    .putString(
                        "op_ad_start_mode",
                        if (SplashManager.isCodeLaunch()) "冷启动" else "热启动"
                    )
                    .putString("op_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putString("op_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putInt("op_ad_plat", adPlatInt)
                    .putString("op_ad_id", adId)
                    .putString("op_tag", tag)
                    .putString("op_strategy_type", ty)
                    .putInt("op_ad_price", price)
                    .send("op_ad_event_click")
                "点击"
            }

            1006 -> {
                // Same show event as 1004, but with a different pull-status label and no load-time
                // field.
                BiReporter.newInstance()
                    .putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
                    .putString("op_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putString("op_entry_name", entryName)
                    .putString(
                        "op_ad_start_mode",
                        if (SplashManager.isCodeLaunch()) "冷启动" else "热启动"
                    )
                    .putString("op_ad_pull_status", "广告平台展示回调")
                    .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("op_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putString("op_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putInt("op_ad_plat", adPlatInt)
                    .putString("op_ad_id", adId)
                    .putString("op_tag", tag)
                    .putString("op_strategy_type", ty)
                    .putInt("op_ad_price", price)
                    .send("op_ad_event_show")
                "广告内容曝光"
            }

            // Show event for page exposure; like 1010 and 1011 it has no foreground flag.
            1009 -> {
                BiReporter.newInstance()
                    .putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
                    .putString("op_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putString("op_entry_name", entryName)
                    .putString(
                        "op_ad_start_mode",
                        if (SplashManager.isCodeLaunch()) "冷启动" else "热启动"
                    )
                    .putString("op_ad_pull_status", "广告页面曝光")
                    .putString("op_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putString("op_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putInt("op_ad_plat", adPlatInt)
                    .putString("op_ad_id", adId)
                    .putString("op_tag", tag)
                    .putString("op_strategy_type", ty)
                    .putInt("op_ad_price", price)
                    .send("op_ad_event_show")
                "广告页面曝光"
            }

            // Show event for the reward action; its shape matches 1009 and only the pull-status
            // label differs.
            1011 -> {
                BiReporter.newInstance()
                    .putString("op_ad_position_new", AdControlManager.getPositionName(splashPosition))
                    .putString("op_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putString("op_entry_name", entryName)
                    .putString(
                        "op_ad_start_mode",
                        if (SplashManager.isCodeLaunch()) "冷启动" else "热启动"
                    )
                    .putString("op_ad_pull_status", "广告奖励发放")
                    .putString("op_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putString("op_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putInt("op_ad_plat", adPlatInt)
                    .putString("op_ad_id", adId)
                    .putString("op_tag", tag)
                    .putString("op_strategy_type", ty)
                    .putInt("op_ad_price", price)
                    .send("op_ad_event_show")
                "奖励发放"
            }

            else -> null
        }
        // build() has to run after the when block so that bidding_price or win_price added there
        // end up in the JSON string.
        jsonStr = builder.build()
        val statisticBuilder = StatisticsBuilder.getInstance().builder()
            .setDescription("激励视频广告-$postStr")
            .setPriKey1(230000)
            .setStringKey1(jsonStr)
        // slotStr is filled in only for position 1 and appears only in the log line below.
        var slotStr = ""
        if (splashPosition == 1) {
            slotStr = "主界面"
        }
        LogUtil.d(
            TAG,
            "postRewardAdStatistic: \t$adPlatInt, \t$adId, \t\t$action:$postStr, \t\t$splashPosition:$slotStr, price = $price, $jsonStr, \t\t" + (if (needImmediate) "实时" else "非实时")
        )
        // Nothing is submitted if the builder chain returns null; the application context is
        // passed rather than the caller's context.
        if (statisticBuilder != null) {
            if (needImmediate) {
                statisticBuilder.buildImmediate(context.applicationContext)
            } else {
                statisticBuilder.build(context.applicationContext)
            }
        }
    }

    private val TAG: String = "RewardStatistic"
    companion object {
        val ENTRY_MAIN: String = "加速页"
        val ENTRY_NAV: String = "加速引导页"
    }

}
