/*
 * Collects splash-ad telemetry in one process-wide instance. Static mark methods stamp wall-clock
 * times, and getTimeInfo turns those stamps into durations. A capped launch counter feeds
 * isCodeLaunch, which sets the start-mode field of every report. handleSplashStatistic takes one
 * ad callback, given as a numeric action code and a map of ad fields, sends BI events through
 * BiReporter and ends with a StatisticsBuilder record, except on a null map or a repeated click or
 * show callback. Per-position maps carry state between callbacks: a show (1004) creates the unique
 * id that later events send and arms a two-second timer that a platform show callback (1006)
 * cancels.
 */
package com.galtenor.kxqp.splash;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.android.admodule.util.AdEventBuilder;
import com.android.app.content.ads.AdControlManager;
import com.android.app.util.device.DeviceInfoUtil;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.analytics.BiReporter;
import com.galtenor.kxqp.avds.AdStatisticUtil;
import com.galtenor.kxqp.avds.bean.SaveAdMediaBean;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.config.AdReportBiBaseBean;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.util.JsonFormateUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.Md5Util;

import java.util.HashMap;
import java.util.Map;

public class SplashManager {

    private static SplashManager instance;
    /**
     * Counts increaseLaunchCount calls but stops at 2, and isCodeLaunch is true while it is 0 or
     * 1.
     */
    private static int launchCount;
    /**
     * Wall-clock stamps in milliseconds, set by the mark methods below; each stays 0 until its
     * mark method runs, so a difference in getTimeInfo that involves an unset stage is not a real
     * duration.
     */
    public static long pullTime;
    public static int unusedCount;
    public static long clickTime;
    public static long loadFinishTime;
    public static long enterMainTime;
    public static long enterSplashTime;
    public static long showStartTime;
    public static long showEndTime;
    private static long bestAdLoadTime;

    protected final int mode = 1;
    /**
     * Clicks reported per position; once an entry reaches 1, later clicks for that position return
     * before any reporting.
     */
    protected Map<Integer, Integer> adClickCounts = new HashMap<>();
    /**
     * Marks that the fill report for action 1001 was sent for a position, so repeated successes
     * skip that report.
     */
    protected Map<Integer, Boolean> requestSuccessFlags = new HashMap<>();
    /**
     * Set by the first action 1006 for a position; later 1006 calls return early, and the
     * show-fail timer reads it to decide whether to report a failure.
     */
    protected Map<Integer, Boolean> showCallbackFlags = new HashMap<>();
    /**
     * Id built on each show (1004) as <deviceId>_<millis>; later exposure, click and button
     * reports for the position send it, and they send null if no show has been seen.
     */
    protected Map<Integer, String> uniqueIds = new HashMap<>();
    /**
     * At most one pending show-fail CountDownTimer per position; scheduling a new one cancels the
     * old, and action 1006 cancels it.
     */
    protected Map<Integer, CountDownTimer> showTimers = new HashMap<>();
    private boolean ready = false;

    private SplashManager() {
    }

    public static void markClickTime() {
        clickTime = System.currentTimeMillis();
    }

    public static void markPullTime() {
        pullTime = System.currentTimeMillis();
    }

    public static void markLoadFinishTime() {
        loadFinishTime = System.currentTimeMillis();
    }

    public static void markEnterMainTime() {
        enterMainTime = System.currentTimeMillis();
    }

    public static void markEnterSplashTime() {
        enterSplashTime = System.currentTimeMillis();
    }

    public static void markShowStartTime() {
        showStartTime = System.currentTimeMillis();
    }

    public static void markShowEndTime() {
        showEndTime = System.currentTimeMillis();
    }

    /**
     * Each figure is the gap between two stamps, e.g. pullTime 1000 and loadFinishTime 1800 give
     * loadTime = 800; the two "all" figures measure from a stamp to now, so they grow with each
     * call. The string is logged with the package name and returned.
     */
    public static String getTimeInfo(Context context) {
        long loadTime = loadFinishTime - pullTime;
        long enterMain = enterMainTime - loadFinishTime;
        // The local name shadows the static field, so the field is read through the class name;
        // the value is the time from entering the splash to the start of showing.
        long enterSplashTime = showStartTime - SplashManager.enterSplashTime;
        long showTime = showEndTime - showStartTime;
        long allPull2ShowTime = System.currentTimeMillis() - pullTime;
        long allClick2ShowTime = System.currentTimeMillis() - clickTime;
        String timeInfo = "loadTime = " + loadTime + ", enterMain = " + enterMain + ", enterSplashTime = " + enterSplashTime
                + ", showTime = " + showTime + ", loadBestAdTime = " + bestAdLoadTime
                + ", allPull2ShowTime = " + allPull2ShowTime + ", allClick2ShowTime = " + allClick2ShowTime;
        Log.d("SplashManager", context.getPackageName() + ", getTimeInfo: " + timeInfo);
        return timeInfo;
    }


    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static SplashManager getInstance() {
        if (instance == null) {
            synchronized (SplashManager.class){
                if(instance==null){
                    instance = new SplashManager();
                }
            }
        }
        return instance;
    }

    /**
     * 清空指定广告位的统计数据
     * @param position  广告位置
     */
    public void resetAdClickStatistic(int position) {
        // Dropping these entries re-arms the once-only reports for fill, click and show callback
        // and clears the unique id; showTimers is left as it is.
        Log.d("SplashManager", "resetAdClickStatisticCount: " + position);
        if (adClickCounts.containsKey(position)) {
            adClickCounts.remove(position);
        }
        if(requestSuccessFlags.containsKey(position)){
            requestSuccessFlags.remove(position);
        }
        if(showCallbackFlags.containsKey(position)){
            showCallbackFlags.remove(position);
        }
        if(uniqueIds.containsKey(position)){
            uniqueIds.remove(position);
        }
    }

    public static void increaseLaunchCount() {
        Log.d("SplashManager", "addLauchStatus: " + launchCount);
        // Capping at 2 stops the counter from growing; since isCodeLaunch compares against 1, the
        // first increment (0 to 1) still reads as true and the second (1 to 2) turns it false for
        // the rest of the process.
        if (launchCount <= 1) {
            launchCount++;
        }
    }

    public static boolean isCodeLaunch() {
        boolean result = launchCount <= 1;
        LogUtil.d("SplashManager", "isCodeLaunch: " + result);
        return result;
    }

    /** A second or later launch in this process. */
    public static boolean isHotLaunch() {
        return !isCodeLaunch();
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * The action code picks the branch, position keys all per-position state, and realTime only
     * chooses between buildImmediate and build for the final statistic; it is separate from
     * is_real_pull in the map, which only fills BI fields.
     */
    public void handleSplashStatistic(Context context, int action, Map<String, Object> map, int position, boolean realTime) {
        LogUtil.d("SplashManager", "handleSplashStatistic: " + action + ", " + map + ", " + position);
        if (map == null) {
            Log.e("SplashManager", "handleSplashStatistic: map is null");
            return;
        }
        // adPlat must be present with an integer string form; a missing key turns into the text
        // null, and parseInt throws.
        int adPlat = Integer.parseInt(String.valueOf(map.get("adPlat")));
        String adId = String.valueOf(map.get("adId"));
        // String.valueOf turns a missing adId into the text null, which is why that text is
        // checked before falling back to ad_id; the fallback can also yield null as text.
        if (TextUtils.isEmpty(adId) || "null".equals(adId)) {
            adId = String.valueOf(map.get("ad_id"));
        }
        String errorMsg = null;
        String content = null;
        String tag = String.valueOf(map.get("tag"));
        String price = "";
        int priceValue = 0;
        // Price resolution for these five actions: a digits-only win_price replaces price, a price
        // other than empty or null replaces price_param, and a digits-only price_param becomes
        // priceValue. E.g. price null and win_price 150 give 150; price abc gives 0, since abc
        // replaces price_param and is not digits.
        if (action == 1004 || action == 1001 || action == 1006 || action == 1008
                || action == 1005) {  //展示、请求成功、曝光、自渲染曝光、点击
            price = String.valueOf(map.get("price"));
            String priceParam = String.valueOf(map.get("price_param"));
            String winPrice = String.valueOf(map.get("win_price"));
            Log.d("SplashManager", "handleSplashResult: action = " + action + ", " + adPlat + ", " + adId
                    + ", priceObj = " + price + ", winPrice = " + winPrice
                    + ", pricePObj = " + priceParam);
            if (!TextUtils.isEmpty(winPrice)) {
                if (TextUtils.isDigitsOnly(winPrice)) {
                    price = winPrice;
                }
            }
            if (!TextUtils.isEmpty(price)
                    && !price.equalsIgnoreCase("null")) {
                priceParam = price;
            }
            if (!TextUtils.isEmpty(priceParam)) {
                if (TextUtils.isDigitsOnly(priceParam)) {
                    priceValue = Integer.parseInt(priceParam);
                }
            }
        }
        // Pull mode defaults to real-time when the map has no is_real_pull; when present, the
        // value must be a Boolean for the cast, and a reason is kept only for real-time pulls.
        boolean realTime2 = true;
        String reason = null;
        if (map.containsKey("is_real_pull")) {
            realTime2 = (boolean) map.get("is_real_pull");
            if (realTime2) {  //是实时拉取
                reason = map.containsKey("real_pull_reason") ? String.valueOf(map.get("real_pull_reason")) : null;
            }
        }
        //初始化发送bi的参数
        AdEventBuilder eventBuilder = AdEventBuilder.getInstance().builder().addParam("adType", position)
                .addParam("adPlat", adPlat).addParam("adId", adId).addParam("action", action).addParam("tag", tag)
                .addParam("ty", AdControlManager.instance.getStrategyType("splash_" + position));
        // eventBuilder holds the generic fields; branches may add win_price or bidding_price to it
        // before its result is built for the statistic after the switch.
        switch (action) {
            case 1004:  //展示
                content = "展示";
                // win_price is added only when the key exists, and the cast needs an Integer value
                // there.
                if (map.containsKey("win_price")) {
                    eventBuilder.addParam("win_price", (Integer) map.get("win_price"));
                    Log.d("SplashManager", "handleSplashStatistic: 展示" + eventBuilder.build());
                }
                //增加曝光时uuid
                uniqueIds.put(position, DeviceInfoUtil.getDeviceId(context) + "_" + System.currentTimeMillis());

                // The unique id stored just above goes into this report and into each later
                // exposure or click for the position, until the next show or a reset.
                BiReporter builder1 = BiReporter.newInstance()
                        .putString("op_ad_position_new", AdControlManager.instance.getPositionName(position))
                        .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(4))
                        .putString("op_ad_start_mode", isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("op_ad_pull_status", "广告jar展示回调")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("op_ad_pull_mode", realTime2 ? "实时拉取" : "预拉取")
                        .putString("op_ad_real_time_pull_reason", realTime2 ? reason : null)
                        .putString("op_ad_unique_id", uniqueIds.get(position))
                        .putInt("op_ad_plat", adPlat)
                        .putString("op_ad_id", adId)
                        .putString("op_tag", tag)
                        .putInt("op_ad_price", priceValue)
                        .putString("op_strategy_type", AdControlManager.instance.getStrategyType("splash_" + position))
                        .putLong("op_ad_diff_load_time", AdStatisticUtil.INSTANCE.getSplashDiffLoadTime());

                builder1.send("op_ad_event_show");
                // For adPlat below 1000 a two-second check is armed; if no platform show callback
                // (1006) arrives in that time, the same reporter is sent again with a failure
                // status.
                if (adPlat < 1000) {
                    ThreadPool.mainThread(() -> scheduleShowFailCheck(position, builder1));
                }

                // When the map carries a media URL, uploads it with its MD5 and the rule id from
                // the saved media config, using 0 when there is no config; the show branch passes
                // 1 here and the click branch passes 2.
                if (map.containsKey("media_url")) {
                    String mediaUrl = String.valueOf(map.get("media_url"));
                    SaveAdMediaBean config = AdConfig.getSaveAdMediaBean(context);
                    int ruleId = 0;
                    if (config != null) {
                        ruleId = config.getRuleId();
                    }

                    AdStatisticUtil.uploadSplashMediaInfo(context,
                            JsonFormateUtil.getInstance().builder().addElements("rule_id", ruleId)
                                    .addElements("adPlat", adPlat)
                                    .addElements("adId", adId)
                                    .addElements("action", action)
                                    .addElements("media_url", mediaUrl)
                                    .addElements("media_url_md5", Md5Util.md5(mediaUrl)).build(), 1);
                }

                break;
            case 1002://请求失败
                errorMsg = String.valueOf(map.get("errorMsg"));
                content = "请求失败";
                break;
            case 1000:  //请求
                content = "请求";
                break;

            case 1001:  //请求成功
                // Reports the fill only on the first success for a position; the content label and
                // bidding price below still apply on repeats.
                if (!requestSuccessFlags.containsKey(position) || !requestSuccessFlags.get(position)) {
                    requestSuccessFlags.put(position, true);
                    BiReporter builder = BiReporter.newInstance()
                            .putString("op_ad_position_new", AdControlManager.instance.getPositionName(position))
                            .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(4))
                            .putString("op_ad_start_mode", isCodeLaunch() ? "冷启动" : "热启动")
                            .putString("op_ad_pull_status", "广告平台填充")
                            .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                            .putInt("op_ad_plat", adPlat)
                            .putString("op_ad_id", adId)
                            .putString("op_tag", tag)
                            .putString("op_strategy_type", AdControlManager.instance.getStrategyType("splash_" + position));
                    builder.send("op_ad_event_show");
                }
                content = "请求成功";

                //传递竞价价格
                Object price2 = map.get("price");
                Object pricePram2 = map.get("price_param");
                int biddingPrice = AdControlManager.instance.toInt(price2);
                int isBiddingPrice = AdControlManager.instance.toInt(pricePram2);
                // bidding_price is added only when price_param converts to -1 and price converts
                // to a value of 0 or more.
                if (isBiddingPrice == -1 && biddingPrice >= 0) {
                    eventBuilder.addParam("bidding_price", biddingPrice);
                }
                break;
            case 1003:  //请求超时
                content = "请求超时";
                break;
            case 1005:  //点击
                Integer adClickStatisticCount = 0;
                if (adClickCounts.containsKey(position)) {
                    adClickStatisticCount = adClickCounts.get(position);
                }
                Log.d("SplashManager", "handleSplashStatistic: 点击 adClickStatisticCount = " + adClickStatisticCount);

                // Only the first click per position is reported; a repeat returns here and skips
                // the BI event, the media upload and the final statistic.
                if (adClickStatisticCount >= 1) {
                    return;
                }

                // In practice the else branch runs, since a stored count of 1 or more has already
                // returned above.
                if (adClickCounts.containsKey(position)) {
                    adClickCounts.put(position, adClickCounts.get(position) + 1);
                } else {
                    adClickCounts.put(position, 1);
                }

                BiReporter builder2 = BiReporter.newInstance()
                        .putString("op_ad_position_new", AdControlManager.instance.getPositionName(position))
                        .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(4))
                        .putString("op_ad_start_mode", isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("op_ad_pull_mode", realTime2 ? "实时拉取" : "预拉取")
                        .putString("op_ad_real_time_pull_reason", realTime2 ? reason : null)
                        .putString("op_ad_unique_id", uniqueIds.get(position))
                        .putString("op_pull_status", "广告素材点击")
                        .putInt("op_ad_plat", adPlat)
                        .putString("op_ad_id", adId)
                        .putInt("op_ad_price", priceValue)
                        .putString("op_tag", tag)
                        .putString("op_strategy_type", AdControlManager.instance.getStrategyType("splash_" + position));
                builder2.send("op_ad_event_click");

                if (map.containsKey("media_url")) {
                    String mediaUrl = String.valueOf(map.get("media_url"));
                    SaveAdMediaBean config = AdConfig.getSaveAdMediaBean(context);
                    int ruleId = 0;
                    if (config != null) {
                        ruleId = config.getRuleId();
                    }
                    AdStatisticUtil.uploadSplashMediaInfo(context,
                            JsonFormateUtil.getInstance().builder().addElements("rule_id", ruleId)
                                    .addElements("adPlat", adPlat)
                                    .addElements("adId", adId)
                                    .addElements("action", action)
                                    .addElements("media_url", mediaUrl)
                                    .addElements("media_url_md5", Md5Util.md5(mediaUrl)).build(), 2);
                }
                content = "点击";
                break;
            case 1008:  //自渲染曝光
            {
                BiReporter builder = BiReporter.newInstance()
                        .putString("op_ad_position_new", AdControlManager.instance.getPositionName(position))
                        .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(4))
                        .putString("op_ad_start_mode", isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("op_ad_pull_status", "广告自渲染曝光")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("op_ad_unique_id", uniqueIds.get(position))
                        .putInt("op_ad_plat", adPlat)
                        .putString("op_ad_id", adId)
                        .putInt("op_ad_price", priceValue)
                        .putString("op_tag", tag)
                        .putString("op_strategy_type", AdControlManager.instance.getStrategyType("splash_" + position));
                builder.send("op_ad_event_show");

                content = "自渲染曝光";
                break;
            }
            case 1006: {  //广告平台展示回调, 只统计一次
                // A second callback for the same position returns before any reporting, including
                // the final statistic.
                if (showCallbackFlags.containsKey(position) && showCallbackFlags.get(position)) {
                    Log.e("SplashManager", "handleSplashStatistic: 广告平台展示回调 已经执行过了 " + adId + ", " + adPlat);
                    return;
                }

                // Cancelling stops the pending show-fail timer from firing, so no failure is
                // reported once the platform callback has arrived.
                if (showTimers.get(position) != null) {
                    showTimers.get(position).cancel();
                }

                showCallbackFlags.put(position, true);
                BiReporter builder = BiReporter.newInstance()
                        .putString("op_ad_position_new", AdControlManager.instance.getPositionName(position))
                        .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(4))
                        .putString("op_ad_start_mode", isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("op_ad_pull_status", "广告平台展示回调")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("op_ad_pull_mode", realTime2 ? "实时拉取" : "预拉取")
                        .putString("op_ad_real_time_pull_reason", realTime2 ? reason : null)
                        .putString("op_ad_unique_id", uniqueIds.get(position))
                        .putInt("op_ad_plat", adPlat)
                        .putString("op_ad_id", adId)
                        .putInt("op_ad_price", priceValue)
                        .putString("op_tag", tag)
                        .putString("op_strategy_type", AdControlManager.instance.getStrategyType("splash_" + position));
                builder.send("op_ad_event_show");

                content = "曝光";
                break;
            }
            default:
                break;
        }
        // Each branch that does not return early, including unknown actions, ends here with one
        // statistic whose description appends content; for unknown actions content stays null.
        String build = eventBuilder.build();
        LogUtil.d("SplashManager", "handleSplashStatistic: " + build + ", " + content);
        StatisticsBuilder statistical = StatisticsBuilder.getInstance()
                .builder()
                .setDescription("开屏广告-" + content)
                .setPriKey1(139000)
                .setStringKey1(build);

        String cd = "";
        // cd is only a label for the log line; positions outside 1 to 4 leave it empty.
        switch (position) {
            case 1:
                cd = "主界面";
                break;
            case 2:
                cd = "应用开屏";
                break;
            case 3:
                cd = "快捷方式";
                break;
            case 4:
                cd = "HOME";
                break;
        }
        //标识 action 数值和标题内容
        String tag1 = action + ":" + content;
        // tag1 is only logged; it gets the error message for failed requests and the realTime
        // choice at the end.
        boolean isErrorMsgNotEmpty = !TextUtils.isEmpty(errorMsg);
        if (isErrorMsgNotEmpty) {//errorMsg
            tag1 += ", \t\terrorMsg:" + errorMsg;
        }
        //标识 cd数值 和内容
        tag1 += ", \t\t" + position + ":" + cd;
        tag1 += ", \t\t" + (realTime ? "实时" : "非实时");
        LogUtil.d("SplashManager", "handleSplashStatistic: " + "\t" + adPlat + ", \t" + adId + ", \t\t" + tag1);
        if (statistical != null) {
            // realTime picks buildImmediate or build, both given the application context instead
            // of the caller's.
            if (realTime) {
                statistical.buildImmediate(context.getApplicationContext());
            } else {
                statistical.build(context.getApplicationContext());
            }
        }
    }

    /**
     * Replaces any earlier timer for the position, then starts one of 2000 ms with 1000 ms ticks
     * whose onTick does nothing. CountDownTimer posts its callbacks through a Handler on the
     * thread that creates it, and the show branch schedules this through ThreadPool.mainThread.
     */
    private void scheduleShowFailCheck(int position, BiReporter builder) {
        if (showTimers.get(position) != null) {
            showTimers.get(position).cancel();
        }

        showTimers.put(position, new CountDownTimer(2000, 1000) { //展示回调超时时间
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Reads the flag at finish time rather than at scheduling, so a 1006 callback
                // within the two seconds suppresses the failure; a missing entry counts as no
                // callback.
                boolean hasShowCallback = false;
                if (showCallbackFlags.containsKey(position)) {
                    hasShowCallback = showCallbackFlags.get(position);
                }
                Log.d("SplashManager", "run: AD_PLAT_SHOW_FAIL：" + hasShowCallback + ", position = " + position);
                if (!hasShowCallback) {
                    // Reuses the show reporter, so the failure event carries the same fields with
                    // only the pull status changed.
                    builder.putString("op_ad_pull_status", "广告平台展示回调失败");
                    builder.send("op_ad_event_show");
                }
            }
        });

        showTimers.get(position).start();
    }

    /**
     * eventKey must be non-null, because a switch on a String dereferences it; only the show and
     * click keys send a report, and any other key returns without one.
     */
    public void reportSplashEvent(AdReportBiBaseBean bean, String eventKey) {
        if (bean == null) return;
        BiReporter builder = buildBaseEvent(bean);
        String currentPage = AdControlManager.instance.getPositionName(bean.getSplashPosition());
        String adName = currentPage + AdControlManager.instance.getAdTypeName(4) + "-去广告按钮";
        switch (eventKey) {  //当前广告节点
            case "op_ad_event_show":
                // The show key adds the button exposure status and the load-time gap, and also
                // uploads a BiEventClick built from the page name and button name.
                builder.putString("op_ad_pull_status", "去广告按钮曝光").putLong("op_ad_diff_load_time", AdStatisticUtil.INSTANCE.getSplashDiffLoadTime());
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = currentPage;
                biEventClick.button_name = adName;
                BiEventUploader.getInstance().uploadClickEvent(biEventClick);
                break;
            case "op_ad_event_click":
                // The click key sets op_pull_status and uploads a BiEventFeatureDisplay with the
                // same page and button name.
                builder.putString("op_pull_status", "会员去广告按钮点击");
                BiEventFeatureDisplay biEventFeatureDisplay = new BiEventFeatureDisplay();
                biEventFeatureDisplay.current_page = currentPage;
                biEventFeatureDisplay.setFunction_name(adName);
                BiEventUploader.getInstance().uploadFeatureDisplayEvent(biEventFeatureDisplay);
                break;
            default:
                return;
        }
        builder.send(eventKey);
    }

    /**
     * Sends a click event with the caller's status text in op_pull_status on top of the base
     * fields; a null bean sends nothing.
     */
    public void reportAdClickStatus(AdReportBiBaseBean bean, String adClick) {
        if(bean==null) return;
        BiReporter builder = buildBaseEvent(bean);
        builder.putString("op_pull_status", adClick);
        builder.send("op_ad_event_click");
    }

    /**
     * Shared fields for button and click reports: a digits-only price becomes op_ad_price and
     * anything else gives 0, and the unique id is whatever the last show stored for the bean's
     * position, or null.
     */
    private BiReporter buildBaseEvent(AdReportBiBaseBean bean) {
        String price = bean.getPriceObj();
        int priceValue = 0;
        if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price)) {
            priceValue = Integer.parseInt(price);
        }
        return BiReporter.newInstance()
                .putString("op_ad_position_new", AdControlManager.instance.getPositionName(bean.getSplashPosition()))
                .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(4))
                .putString("op_ad_start_mode", isCodeLaunch() ? "冷启动" : "热启动")
                .putString("op_ad_unique_id", uniqueIds.get(bean.getSplashPosition()))
                .putInt("op_ad_plat", bean.getAdPlat())
                .putString("op_ad_id", bean.getAdId())
                .putInt("op_ad_price", priceValue)
                .putString("op_tag", bean.getAdTag())
                .putString("op_strategy_type", AdControlManager.instance.getStrategyType("splash_" + bean.getSplashPosition()));
    }
}
