/*
 * Loads, picks and shows one interstitial ad per start position through a single shared instance.
 * initInsertParallel resets the per-load state and opens an AdSocketClient on a new thread. The
 * socket's callbacks return to the main thread: SDK configs load through a parallel strategy, and
 * checkAdResult waits until the SDK side is done and the API side has answered or timed out, then
 * keeps the higher-priced of the two best ads. showInterstitialAd either shows that pick or leaves
 * a pending flag that checkAdResult acts on later. One CallBackForAdAction reports events, adds
 * the paid no-ad button or banner (sometimes as a floating window), records the show time and arms
 * a Handler timeout that force-closes the ad. The static getInsertTimeIsOk and isReady limit how
 * often a position may show, using timestamps in SharedPreferences.
 */
package com.galtenor.kxqp.avds.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.admodule.adfactory.AdManager;
import com.android.app.content.ads.AdControlManager;
import com.android.app.util.device.DeviceInfoUtil;
import com.android.handle.manager.R;
import com.galtenor.kxqp.analytics.BiReporter;
import com.galtenor.kxqp.avds.AdStatisticUtil;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.InterstitialAvd;
import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.bean.TimeDTO;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.config.AdReportBiBaseBean;
import com.galtenor.kxqp.avds.config.AdToPayUtil;
import com.galtenor.kxqp.avds.config.ToNoAdBtnBean;
import com.galtenor.kxqp.avds.old_parallel.IAdParallelStrategy;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.avds.socket.AdConfigCache;
import com.galtenor.kxqp.avds.socket.AdSocketClient;
import com.galtenor.kxqp.avds.socket.ClientParams;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.SplashManager;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.swipe.LifeCycleUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.main.IMainForSplashAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state sits on the one instance from getInstance, so each new initInsertParallel overwrites
 * the previous load's ads, flags, socket client and strategy.
 */
public class InterstitialAdManager {

    /**
     * Ad activity class names compared with component names. When an ad is about to play, a
     * LifeCycleUtil listener is registered on one of them for platforms 31, 1 or 81.
     * handleInterstitialJumpAd finishes live activities that match only the JRTTNEW and TANX
     * names.
     */
    public static final String BD_INTERSTITIAL_ACTIVITY = "com.baidu.mobads.sdk.api.MobRewardVideoActivity";
    public static final String JRTTNEW_INTERSTITIAL_ACTIVITY = "com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity";
    public static final String TANX_INTERSTITIAL_ACTIVITY = "com.alimm.tanx.core.ad.ad.template.rendering.table.screen.TableScreenPortraitActivity";

    /**
     * The Handler's only message. setInterstitialAdJumpTime sends it with a delay and onAdDismiss
     * removes it. When it fires, the current ad is force-closed.
     */
    protected static final int MSG_INTERSTITIAL_TIME_OUT = 1;

    public static final int INSERT_AD_INIT =  0;
    public static final int INSERT_AD_LOAD_ALL = 1;
    public static final int INSERT_AD_FINISH = 2;

    /**
     * Tags passed to destroy. destroy only logs them, so both values lead to the same reset.
     */
    public static final int TYPE_UI_DESTROY = 1;
    public static final int TYPE_AD_CLOSE = 2;

    /**
     * TAG_TIME is static because getInsertTimeIsOk and isReady are static. TAG belongs to the
     * instance, and each socket session adds suffixes to it.
     */
    private static String TAG_TIME = "InterstitialAdManager-time";
    String TAG = "InterstitialAdManager";
    private final boolean SUPPORT_INSERT_BANNER_BOTTOM = false;

    private static InterstitialAdManager sInstance;

    /**
     * The one manager the ad module's main-screen hooks load, show and destroy through.
     */
    public static synchronized InterstitialAdManager getInstance() {
        // Created lazily under the class lock, so concurrent first callers still share one
        // instance, and every later load reuses its fields.
        if (sInstance == null) {
            sInstance = new InterstitialAdManager();
        }
        return sInstance;
    }

    /**
     * checkAdResult sets this to the SDK winner, or apiAdWillShow sets it to the API ad. Each
     * initInsertParallel clears it, and it stays null when no ad wins.
     */
    public InterstitialAvd getBestInsertAd() {
        return bestInsertAd;
    }

    /**
     * Describes the chosen ad for reports. apiAdWillShow sets it even when no factory exists for
     * the platform, and in that case bestInsertAd stays null.
     */
    public ParallelAdBean getBestParallelAdBean() {
        return bestParallelAdBean;
    }

    /**
     * loadSdkAd replaces it on each SDK load and destroy sets it to null, so callers must check it
     * for null.
     */
    public IAdParallelStrategy<InterstitialAvd> getInsertParallelStrategy() {
        return insertParallelStrategy;
    }

    /**
     * Callbacks for the host screen. Within this class, only onInsertAdFinish, onAdShow and
     * onAdClick are called.
     */
    public interface onInsertAdListener {
        void onInsertAdFinish();

        /**
         * checkAdResult calls this with a null avd when no ad was picked for the load.
         */
        void onAdShow(ParallelAdBean parallelAdBean, InterstitialAvd avd);

        void onAdClick(int adPlat, String adId);

        void setInterstitialAdJumpTime();

        void onClickToPay();
        void onResume(Activity activity);
        void onPause(Activity activity);
        void onDestory(Activity activity);
        void onStop(Activity activity, int tag);
    }

    /**
     * checkAdResult combines these completion flags. loadSdkFinish is set when the SDK strategy
     * finishes or there are no SDK configs. onAdApiDoneFinish is set when the API side answers,
     * and onTimeOutFinish when the socket times out. The last two are written on the socket thread
     * before a check is posted to the main thread.
     */
    boolean onAdApiDoneFinish = false;
    boolean loadSdkFinish = false;
    boolean onTimeOutFinish = false;
    /**
     * bestInsertAd and bestParallelAdBean are the final pick. The bestSDK pair holds only the
     * strategy's winner, which checkAdResult copies into the final pick unless an API ad bids
     * higher.
     */
    private InterstitialAvd bestInsertAd;
    private ParallelAdBean bestParallelAdBean;
    private InterstitialAvd bestSDKInsertAd;
    private ParallelAdBean bestSDKParallelAdBean;
    private onInsertAdListener mOnInsertAdListener;
    /**
     * True only after apiAdWillShow has built an API ad. It makes showInterstitialAd call that ad
     * directly instead of going through insertParallelStrategy.
     */
    private boolean showApiAd = false;
    IAdParallelStrategy<InterstitialAvd> insertParallelStrategy;
    /**
     * hasShowAd blocks a second show for the same load. showInterstitialAd is a pending request,
     * set when a show was asked for before any ad was ready; checkAdResult acts on it once the
     * pick is made.
     */
    private boolean hasShowAd = false;
    private boolean showInterstitialAd = false;
    /**
     * Time at which apiAdWillShow picked an API ad. getAdDiffSuccessTime reads it for the show
     * report.
     */
    private long adActionSuccessTime;
    /**
     * Created on the background thread in initInsertParallel. It is dereferenced in
     * showInterstitialAd's API branch, in loadSdkAd and in checkAdResult, all of which run after
     * the socket has called back.
     */
    AdSocketClient adSocketClient;
    String ad_tag;
    String strategyType;
    /**
     * Uses the main looper, so the timeout close and the posted float-window creation run on the
     * UI thread whichever thread posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case MSG_INTERSTITIAL_TIME_OUT: { //插屏展示超时，关闭广告
                    // Marks this close as timed out, so onAdDismiss adds the extra timeout reason
                    // to its dismiss report.
                    mTimeOutClose = true;
                    handleInterstitialJumpAd(bestInsertAd);
                }
                break;
            }
        }
    };
    /**
     * Server config for the no-ad button or banner at this position. It is loaded at the start of
     * each load, and loaded again in the play event if it is still null.
     */
    private ToNoAdBtnBean mNoAdBtnBean;
    /**
     * Makes checkAdResult decide only once per load. Only destroy clears it, so destroy has to run
     * between loads or later results are ignored.
     */
    boolean hasCheckAdResult = false;
    boolean apiLoadTimeOut;
    /**
     * Report base built when an ad is about to play. It is reused for no-ad click and show reports
     * and for dismiss reports.
     */
    private AdReportBiBaseBean mAdReportBiBaseBean;
    /**
     * Checked for null at every use.
     */
    private final IMainForSplashAd iMainForSplashAd = AppJoint.service(IMainForSplashAd.class);
    /**
     * Holds either the ad's own view from the play event or an inflated float-button layout.
     * resetFloatAdBtn removes exactly this view from the window.
     */
    private ViewGroup mContainer;
    private boolean mTimeOutClose;
    private long startloadConfigTime;
    /**
     * Start position of the current load. Position 1 uses the plain time keys and the general
     * times; position 4 reads the home times.
     */
    private int insertPosition;

    /**
     * Shows the picked ad now. If nothing is ready, it leaves showInterstitialAd true so that
     * checkAdResult calls back in here once a pick exists, which means it can be called before the
     * load finishes.
     */
    public void showInterstitialAd(Context context) {
        // The ad was already shown for this load, so any pending request is dropped and
        // checkAdResult does not retry.
        if (hasShowAd) {
            showInterstitialAd = false;
            return;
        }
        Log.d(TAG, "showInterstitialAd: showApiAd = " + showApiAd + ", " + Thread.currentThread().getName());
        if (bestParallelAdBean == null) {
            Log.e(TAG, "showInterstitialAd: bestParallelAdBean is null, please check code!!!");
        }
        // API winner: report the coming show, then show the ad directly. hasShowAd is set without
        // checking the ad's own result.
        if (showApiAd) {
            if (bestInsertAd != null) {
                if (bestParallelAdBean != null) {
                    // op_ad_diff_success_time is the time since apiAdWillShow picked this ad;
                    // op_ad_diff_load_time comes from the socket client.
                    BiReporter.newInstance()
                            .putString("op_ad_position_new", AdControlManager.instance.getPositionName(insertPosition))
                            .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(2))
                            .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                            .putString("op_ad_pull_status", "广告即将展示")
                            .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                            .putInt("op_ad_plat", bestParallelAdBean.getAdPlat())
                            .putString("op_ad_id", bestParallelAdBean.getAdId())
                            .putInt("op_ad_price", bestParallelAdBean.getPrice())
                            .putString("op_tag", ad_tag)
                            .putString("op_strategy_type", strategyType)
                            .putLong("op_ad_diff_load_time", adSocketClient.getAdDiffLoadTime())
                            .putLong("op_ad_diff_success_time", getAdDiffSuccessTime())
                            .send("op_ad_event_show");
                }
                bestInsertAd.showAd(null);
                showInterstitialAd = false;
                hasShowAd = true;
                LogUtil.d(TAG, "showInterstitialAd: showAd=" + hasShowAd);
            } else {
                // The API ad object is missing, so the request is kept pending.
                showInterstitialAd = true;
            }
        } else {
            // SDK winner: the strategy shows its own best ad, and its return value decides
            // hasShowAd. The pending flag is cleared either way, so a failed show is not retried.
            if (insertParallelStrategy != null) {
                LogUtil.d(TAG, "showInterstitialAd: bestInsertAd = " + bestInsertAd);
                if (bestInsertAd != null) {
                    hasShowAd = insertParallelStrategy.showAd(null);
                    showInterstitialAd = false;
                } else {
                    showInterstitialAd = true;
                }
            }else {
                // No strategy exists yet, or destroy has removed it, so the request stays pending
                // until checkAdResult runs.
                showInterstitialAd = true;
            }
        }
        LogUtil.d(TAG, "showInterstitialAd: showInterstitialAd = " + showInterstitialAd);
        // The host hears about a show only after a show that succeeded.
        if (hasShowAd) {
            if (bestInsertAd != null) {
                Log.d(TAG, "showInterstitialAd: ad展示插屏");
            }
            if (mOnInsertAdListener != null) {
                mOnInsertAdListener.onAdShow(bestParallelAdBean, bestInsertAd);
            }
        }
        LogUtil.d(TAG, "showInterstitialAd: showInterstitialAd = " + showInterstitialAd + ", hasShowAd = " + hasShowAd);
    }

    public static boolean getInsertTimeIsOk(Context context) {
        return getInsertTimeIsOk(context, 1);
    }

    /**
     * Decides whether an interstitial may show now at startPosition. The configured period and
     * minimum gap come from the insert time config (home values for 4, general values for 1). The
     * position's own cycle is checked in isReady, then the minimum gap to the other interstitial
     * kind is checked here.
     */
    public static boolean getInsertTimeIsOk(Context context, int startPosition) {
        LogUtil.d(TAG_TIME, "getInsertTimeIsOk: start=" + startPosition);
        // A null context falls back to the application context, because only SharedPreferences and
        // config are read.
        if (context == null) {
            context = DataInfo.getApplicationContext();
        }
        boolean checkOldMan = DataInfo.isIsOldMan();
        Log.d(TAG_TIME, "getInsertTimeIsOk: checkOldMan = " + checkOldMan);
        // Interstitials are never allowed while DataInfo.isIsOldMan() is false.
        if (!checkOldMan) {
            return false;
        }
        // Same file and key scheme as rememberInterstitialTime, which writes the times read here.
        SharedPreferences sp = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        // ti stays -1, which means no show, when reading the config throws, or when an insert
        // config exists but the position is neither 1 nor 4. miniTime then stays 0.
        int ti = -1;
        int miniTime = 0;
        try {
            TimeDTO adTimeBean = AdConfig.getAdTimeBean(context);
            TimeDTO.Time time = adTimeBean.getInsert();
            if (time != null) {
                switch (startPosition) {
                    case 4:
                        ti = time.getHomeTime();
                        miniTime = time.getHomeMinTime();
                        break;
                    case 1:
                        ti = time.getTime();
                        miniTime = time.getMinTime();
                        break;
                }
            } else {
                // With no insert time config, ti 0 means show every time. The cross-position gap
                // below is skipped because ti is not positive.
                ti = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG_TIME, "getInsertTimeIsOk: ti = " + ti + ", " + miniTime);
        if (ti == -1) {
            return false;
        }
        long curTime = System.currentTimeMillis();
        // Per-position key: position 1 uses the plain key, and position 4 uses
        // last_interstitial_time_4.
        String lastInterstitialTimeS = "last_interstitial_time";
        if (startPosition != 1) {
            lastInterstitialTimeS = "last_interstitial_time" + "_" + startPosition;
        }
        Log.d(TAG_TIME, "getInsertTimeIsOk: lastInterstitialTimeS = " + lastInterstitialTimeS);
        long lastInterstitialTime = sp.getLong(lastInterstitialTimeS, 0);
        long difftime = Math.abs(curTime - lastInterstitialTime);
        LogUtil.d(TAG_TIME, "getInsertTimeIsOk sp1 time:" + ti + "  2 difftime:" + difftime + "  2 lasttime:" + lastInterstitialTime);
        boolean ready;
        // 0 is the default for a position that has never shown, so isReady is skipped. The
        // cross-position gap below can still refuse the show.
        if (lastInterstitialTime == 0){
            ready = true;
        }else{
            // The stored last show time is passed as isReady's difftime.
            ready = isReady(context, ti, lastInterstitialTime, miniTime, startPosition);
        }
        Log.d(TAG_TIME, "getInsertTimeIsOk: timeIsOk=" + ready);

        long diff = 0;
        switch (startPosition) {
            case 1://与主页插屏进行间隔比较
                // Position 1 measures the gap from the last position 4 show, and 4 from the last
                // position 1 show. A missing key reads 0, so the gap becomes the whole current
                // epoch time.
                diff = Math.abs(curTime - sp.getLong("last_interstitial_time" + "_4", 0));
                break;
            case 4:
                long interstitialLastTime = sp.getLong("last_interstitial_time", 0);
                Log.d(TAG_TIME, "getInsertTimeIsOk: interstitialLastTime=" + interstitialLastTime);
                diff = Math.abs(System.currentTimeMillis() - interstitialLastTime);
                break;
            default:
        }
        // Example: miniTime 5 gives 300000 ms. If the other kind showed 2 minutes ago, diff is
        // 120000 and the result is false, even when this position's own cycle allows a show.
        if (ti > 0) {//与另一类插屏保持最小间隔
            if (diff < miniTime * 60 * 1000) {
                ready = false;
            }
        }
        LogUtil.d(TAG_TIME, "end getInsertTimeIsOk = " + ready + ", miniTime = " + miniTime + ", " + diff + ", " + curTime);
        return ready;
    }

    /**
     * Starts one asynchronous load for startPosition and returns at once. It returns false only
     * when offline, after telling the listener the flow is finished, and true once the socket
     * thread is started. The pick arrives later through checkAdResult.
     */
    public boolean initInsertParallel(final Context context, int startPosition) {
        boolean networkConnected = DeviceInfoUtil.isNetworkConnected(context);
        Log.d(TAG, "initInsertParallel: loadSdkFinish = " + loadSdkFinish
                + ", networkConnected = " + networkConnected + ", = " + insertPosition);
        if (!networkConnected) {
            Log.e(TAG, "initInsertParallel: no network");
            if (mOnInsertAdListener != null) {
                mOnInsertAdListener.onInsertAdFinish();
            }
            return false;
        }
        // Clears per-load flags and the previous load's ads. hasCheckAdResult and
        // bestParallelAdBean are not touched here.
        hasShowAd = false;
        showApiAd = false;
        bestInsertAd = null;
        bestSDKInsertAd = null;
        bestSDKParallelAdBean = null;
        showInterstitialAd = false;
        loadSdkFinish = false;
        onTimeOutFinish = false;
        onAdApiDoneFinish = false;
        apiLoadTimeOut = false;
        mTimeOutClose = false;
        insertPosition = startPosition;

        // The server position maps this start position to its no-ad config. Its style and position
        // type go into ObtainData statics, which the layout helpers below read back.
        mNoAdBtnBean = AdConfig.getNoAdBtnBean(AdConfig.getServerInsertPosition(startPosition));
        if (mNoAdBtnBean != null) {
            ObtainData.setNoAdBtnInsertPosType(mNoAdBtnBean.getInsertPos());
            ObtainData.setNoAdStyle(mNoAdBtnBean.getBtnStyle());
        }

        // One callback shared by the SDK strategy (attached in loadSdkAd) and the API ad (wrapped
        // in apiAdWillShow). Its fields live for this load only.
        CallBackForAdAction callBackForAdAction = new CallBackForAdAction() {
            final StatisticForInsertAd statisticForInsertAd = new StatisticForInsertAd();
            boolean adClickOnce = false;
            String adUniqueId = null;

            // A click on the no-ad button or banner opens the VIP purchase and reports the click
            // with the base bean built at play time.
            final View.OnClickListener onAdToPayClickListener = view -> {
                if (iMainForSplashAd != null){
                    iMainForSplashAd.openVip(context);
                }
                StatisticForInsertAd.reportNoAdBtn(mAdReportBiBaseBean, "op_ad_event_click");
            };

            @Override
            public void onHandle(int actionType, Map<String, Object> adMap) {
                // adMap must carry adPlat as something whose text is an int. A missing key gives
                // the text null, and parseInt then throws NumberFormatException.
                int adPlat = Integer.parseInt(String.valueOf(adMap.get("adPlat")));
                String adId = String.valueOf(adMap.get("adId"));
                LogUtil.d(TAG, "onHandle: " + adPlat + ", " + adId + ", " + actionType + ", " + adClickOnce + ", "+startPosition+", "+ insertPosition);
                //上报
                if (adPlat >= 1000) {
                    // Platforms at 1000 or above get their own statistics. On 1004 a unique id is
                    // made from the device id plus the current millis, so later events of this ad
                    // share it.
                    if (1004 == actionType) {
                        adUniqueId = DeviceInfoUtil.getDeviceId(context) + "_" + System.currentTimeMillis();
                        statisticForInsertAd.setAdUniqueId(adUniqueId);
                    }
                    statisticForInsertAd.postStatistic(context, actionType, adMap, startPosition, bestParallelAdBean.getIs_now());
                }
                switch (actionType) {
                    // 1002 and 1003 both end the flow for the host.
                    case 1002:
                    case 1003:
                        if (mOnInsertAdListener != null) {
                            mOnInsertAdListener.onInsertAdFinish();
                        }
                        break;
                    case 1004://广告准备已经播放
                        // Without an adView there is nothing in the ad to attach to. The
                        // float-button layout is inflated instead and has to be shown in its own
                        // window, which createdContainer records.
                        Object adView = adMap.get("adView");
                        mContainer = adView == null ? null : (ViewGroup) adView;
                        boolean createdContainer = false;
                        if (mContainer == null) {
                            mContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_ad_to_pay_float_btn, null);
                            createdContainer = true;
                        }
                        mAdReportBiBaseBean = new AdReportBiBaseBean(startPosition, adPlat, adId, getPriceObj(adMap), ad_tag);
                        mAdReportBiBaseBean.setAdUniqueId(adUniqueId);
                        // Platforms 56 and 57 skip the no-ad decoration, but they still get the
                        // jump timer, the remembered time and the lifecycle listener.
                        boolean special = adPlat == 56 || adPlat == 57;

                        if (mNoAdBtnBean == null) mNoAdBtnBean = AdConfig.getNoAdBtnBean(AdConfig.getServerInsertPosition(startPosition));
                        Log.d(TAG, "initInsertParallel: btnBean=" + mNoAdBtnBean + ", " + mContainer +", " +createdContainer);
                        TextView noAdToView = mContainer.findViewById(R.id.btn_ad_to_pay);
                        Log.d(TAG, "initInsertParallel: " + noAdToView);
                        // The click listener is set even when the button ends up hidden; the
                        // styling below decides visibility.
                        if (noAdToView != null) {
                            noAdToView.setOnClickListener(onAdToPayClickListener);
                        }

                        // Style 0 turns decoration off. ObtainData is refreshed from this bean so
                        // the helpers below read this position's values.
                        if (!special && mNoAdBtnBean != null && mNoAdBtnBean.getBtnStyle() != 0) {
                            ObtainData.setNoAdStyle(mNoAdBtnBean.getBtnStyle());
                            ObtainData.setNoAdBtnInsertPosType(mNoAdBtnBean.getInsertPos());

                            mAdReportBiBaseBean.setBtnStyle(mNoAdBtnBean.getBtnStyle());
                            int noAdBtnInsertPosType = mNoAdBtnBean.getInsertPos();
                            if (noAdBtnInsertPosType == 1) {
                                if (noAdToView != null) noAdToView.setVisibility(View.GONE);
                                // This return leaves onHandle entirely. For insert position type
                                // 1, the jump timer and the stored show time are set here, and the
                                // lifecycle listener below is skipped.
                                setInterstitialAdJumpTime();
                                onRemember();
                                return;
                            }
                            //这两个平台缩小按钮
                            if ((adPlat == 93 || adPlat == 17) && noAdBtnInsertPosType == 5) {
                                // Platforms 93 and 17 with position type 5 get a smaller button:
                                // 12dp text, 8dp side padding, 2dp vertical padding and 2dp top
                                // and right margins. This assumes the button's params are
                                // RelativeLayout params.
                                if (noAdToView != null) {
                                    noAdToView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                                    int btnPadding = ResourceUtil2.dip2px(context, 8);
                                    int btnMarginTopRight = ResourceUtil2.dip2px(context, 2);
                                    noAdToView.setPadding(btnPadding,btnMarginTopRight,btnPadding,btnMarginTopRight);
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noAdToView.getLayoutParams();
                                    layoutParams.topMargin = btnMarginTopRight;
                                    layoutParams.rightMargin = btnMarginTopRight;
                                }
                            }
                            //按广告平台调整按钮位置
                            adaptNoAdBtnPosition(adPlat, noAdToView, mContainer);

                            // adaptNoAdBtnPosition has just placed the button or banner against
                            // the ad's own layout. With banner style 2, the banner is inflated
                            // into a created container unless the position type is 6.
                            if (createdContainer) {
                                if (mNoAdBtnBean.getBtnStyle() == 2  && noAdBtnInsertPosType != 6) {
                                    LayoutInflater.from(context).inflate(R.layout.no_ad_banner_1, mContainer);
                                }
                            }
                            // The style is read back from ObtainData, which was just set from this
                            // bean, so style 1 styles the button and style 2 the banner.
                            int style = ObtainData.getNoAdStyle();
                            if (style == 1 && noAdToView != null) { //按钮
                                setBtnAdToPayDrawable(mNoAdBtnBean, noAdToView, 12);
                            } else if (style == 2) { //横幅
                                setBannerAdToPayDrawable(mNoAdBtnBean, createdContainer);
                            }
                            // For a created container, platforms 31, 1 and 81 get their float
                            // window from onActivityResumed in the listener registered below, once
                            // their ad activity is up. All other platforms post the window
                            // creation now.
                            if (createdContainer) {
                                boolean needOffest = false;
                                switch (adPlat) {
                                    case 31:
                                    case 1:
                                    case 81:
                                        needOffest = true;
                                        break;
                                }
                                if (!needOffest) {
                                    mHandler.post(() -> createFloatAdBtn(context, mContainer));
                                }
                            }
                            // The show report is delayed 100 ms on the main thread. If this
                            // callback made no unique id (platforms below 1000), the strategy's id
                            // is used instead.
                            ThreadPool.mainThreadDelayed(() -> {
                                mAdReportBiBaseBean.setAdUniqueId(adUniqueId);
                                if (insertParallelStrategy != null && TextUtils.isEmpty(mAdReportBiBaseBean.getAdUniqueId())) {
                                    mAdReportBiBaseBean.setAdUniqueId(insertParallelStrategy.getAdUniqueId());
                                }
                                Log.d(TAG, "onHandle: getAdUniqueId=" + mAdReportBiBaseBean.getAdUniqueId());
                                StatisticForInsertAd.reportNoAdBtn(mAdReportBiBaseBean, "op_ad_event_show");
                            }, 100L);
                        }

                        // Arms the forced-close timer and stores this show time for
                        // getInsertTimeIsOk.
                        setInterstitialAdJumpTime();
                        onRemember();
                        boolean finalFloatBtn = createdContainer;
                        // Only platforms 31, 1 and 81 register this listener, each for its own ad
                        // activity class. finalFloatBtn says whether a float window has to be
                        // created.
                        LifeCycleUtil.LifeCycleListener listener = new LifeCycleUtil.LifeCycleListener() {
                            @Override
                            public void onActivityCreated(Activity activity) {
                                LogUtil.d(TAG, "onActivityCreated: " + activity);
                            }

                            @Override
                            public void onActivityStarted(Activity activity) {
                                LogUtil.d(TAG, "onActivityStarted: " + activity);
                            }

                            @Override
                            public void onActivityResumed(Activity activity) {
                                // A null mWindowManager means no float window is attached, so
                                // resuming the ad activity adds one. resetFloatAdBtn sets it back
                                // to null.
                                if (finalFloatBtn) {
                                    if (mWindowManager == null) {
                                        createFloatAdBtn(activity, mContainer);
                                    }
                                }
                                LogUtil.d(TAG, "onActivityResumed: " + HomeKeyEventReceiver.checkHomeAd + ", " + activity.getComponentName().getClassName());
                                // At position 1, a user who returns to the ad as a VIP, for
                                // example after buying through the no-ad button, has the ad
                                // closed.
                                if (startPosition == 1 && iMainForSplashAd != null){
                                    boolean vip = iMainForSplashAd.isVip(context);
                                    if (vip){
                                        closeAd();
                                    }
                                }
                            }

                            @Override
                            public void onActivityPaused(Activity activity) {
                                LogUtil.d(TAG, "onActivityPaused: " + activity);
                            }

                            @Override
                            public void onActivityStopped(Activity activity) {
                                LogUtil.d(TAG, "onActivityStopped: " + activity);
                            }

                            @Override
                            public void onActivityDestroyed(Activity activity) {
                                LogUtil.d(TAG, "onActivityDestroyed: " + activity);
                                // The ad activity is gone, so its float window is removed as well.
                                resetFloatAdBtn();
                            }
                        };
                        if (adPlat == 31) {
                            LifeCycleUtil.setOnCycleListener(JRTTNEW_INTERSTITIAL_ACTIVITY, listener);
                        }
                        if (adPlat == 1) {
                            LifeCycleUtil.setOnCycleListener(BD_INTERSTITIAL_ACTIVITY, listener);
                        }
                        if (adPlat == 81) {
                            LifeCycleUtil.setOnCycleListener(TANX_INTERSTITIAL_ACTIVITY, listener);
                        }
                        break;
                    case 1005://广告点击
                        Log.d(TAG, "onHandle: ACTION_AD_CLICK");
                        // adClickOnce remembers any click. onAdDismiss reads it and skips the
                        // finish call for platform 70.
                        if (!adClickOnce) {
                            adClickOnce = true;
                        }
                        if (mOnInsertAdListener != null) {
                            mOnInsertAdListener.onAdClick(adPlat, adId);
                        }
                        break;
                }
            }

            // Price text for reports, taken from win_price, then price, then price_param; it is
            // empty when none is present. apiAdWillShow fills win_price and price_param.
            public String getPriceObj(Map<String, Object> adMap) {
                String price = "";
                if (adMap.containsKey("win_price")) {
                    price = String.valueOf(adMap.get("win_price"));
                }else if (adMap.containsKey("price")){
                    price = String.valueOf(adMap.get("price"));
                }else    if (adMap.containsKey("price_param")) {
                    price = String.valueOf(adMap.get("price_param"));
                }
                return price;
            }

            /**设置按钮
             * @param bean
             */
            private void setBtnAdToPayDrawable(ToNoAdBtnBean bean, TextView btn, int radius) {
                // radius is in dp and is converted here. Color.parseColor throws
                // IllegalArgumentException on a malformed colour string. Button action 2 adds a
                // scale animation.
                btn.setVisibility(View.VISIBLE);
                btn.setText(bean.getBtnStr());
                btn.setBackground(AdToPayUtil.getBtnServerDrawable(bean, ResourceUtil2.dip2px(context, radius), 0));
                btn.setTextColor(Color.parseColor(bean.getStrColor()));
                if (bean.getBtnAct() == 2) {
                    AdToPayUtil.scaleAnimation(btn);
                }
            }

            /**设置横幅
             * @param bean
             */
            private void setBannerAdToPayDrawable(ToNoAdBtnBean bean, boolean create) {
                // Styles the banner found by name in mContainer, and returns quietly when there is
                // none. Position type 6 gets only the click listener, visibility and background;
                // the other types also style the title and the bottom button.
                int noAdBtnInsertPosType = bean.getInsertPos();
                View bannerAdToPay = mContainer.findViewById(ObtainData.idOfId("banner_ad_to_pay", context));
                Log.d(TAG, "setBannerAdToPayDrawable: bannerAdToPay = " + bannerAdToPay);
                if (bannerAdToPay == null) return;

                bannerAdToPay.setOnClickListener(onAdToPayClickListener);
                bannerAdToPay.setVisibility(View.VISIBLE);
                // Defaults kept for types other than 3, 4 and 5: radius 8dp, and padding 0 below.
                int radius = 8;
                int topBottomMargin = ObtainData.dip2px(context, 10);
                int leftRightMargin = ObtainData.dip2px(context, 25);

                if (noAdBtnInsertPosType != 6) {
                    TextView bannerTitle = mContainer.findViewById(R.id.banner_ad_to_pay_title);
                    TextView bottomBtn = mContainer.findViewById(R.id.bottom_btn_ad_to_pay);

                    Drawable vipDrawable = context.getResources().getDrawable(R.drawable.superscript_vip);
                    vipDrawable.setBounds(0, 0, ResourceUtil2.dip2px(context, 32), ResourceUtil2.dip2px(context, 28));
                    bannerTitle.setCompoundDrawables(vipDrawable, null, null, null);

                    Log.d(TAG, "setBannerAdToPayDrawable: bannerTitle = " + bannerTitle + " bottomBtn = " + bottomBtn);
                    // Despite its name, this holds the layout params of the banner view itself, so
                    // the heights and margins below size the whole banner.
                    RelativeLayout.LayoutParams bannerTitleLp = (RelativeLayout.LayoutParams) bannerAdToPay.getLayoutParams();
                    RelativeLayout.LayoutParams bottomBtnLp = (RelativeLayout.LayoutParams) bottomBtn.getLayoutParams();

                    int padding = 0;
                    int wideMargin = ObtainData.dip2px(context, 60);
                    // Types 3 and 5: 50dp tall, radius 25dp, and 60dp side margins when inside an
                    // ad view. Type 4: 40dp tall, radius 20dp, 25dp margins. A created container
                    // gets zero start and end margins.
                    switch (noAdBtnInsertPosType) {
                        case 3:
                        case 5:
                            bannerTitleLp.height = ObtainData.dip2px(context, 50);
                            radius = 25;
                            if (create) {
                                bannerTitleLp.setMarginStart(0);
                                bannerTitleLp.setMarginEnd(0);
                            } else {
                                bannerTitleLp.setMargins(wideMargin, topBottomMargin, wideMargin, topBottomMargin);
                                bannerTitleLp.setMarginStart(wideMargin);
                                bannerTitleLp.setMarginEnd(wideMargin);
                            }
                            bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            bottomBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                            bottomBtnLp.height = ResourceUtil2.dip2px(context, 32);
                            padding = ResourceUtil2.dip2px(context, 16);
                            break;
                        case 4:
                            bannerTitleLp.height = ObtainData.dip2px(context, 40);
                            radius = 20;
                            if (create) {
                                bannerTitleLp.setMarginStart(0);
                                bannerTitleLp.setMarginEnd(0);
                            } else {
                                bannerTitleLp.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
                                bannerTitleLp.setMarginStart(leftRightMargin);
                                bannerTitleLp.setMarginEnd(leftRightMargin);
                            }
                            bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            bottomBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                            bottomBtnLp.height = ResourceUtil2.dip2px(context, 22);
                            padding = ResourceUtil2.dip2px(context, 11);
                            break;
                    }

                    bannerTitle.setText(bean.getBannerStr());
                    bannerTitle.setTextColor(Color.parseColor(bean.getBannerStrColor()));
                    setBtnAdToPayDrawable(bean, bottomBtn, padding);
                }

                // A left-to-right gradient when both colours are set, a solid colour when only the
                // start colour is set, otherwise only the rounded shape.
                GradientDrawable g = new GradientDrawable();
                g.setShape(GradientDrawable.RECTANGLE);
                g.setCornerRadius(ResourceUtil2.dip2px(context,radius));
                // 渐变或纯色背景
                if (!(TextUtils.isEmpty(bean.getBannerColor()) || TextUtils.isEmpty(bean.getBannerColorEnd()))) {
                    int startColor = Color.parseColor(bean.getBannerColor());
                    int endColor = Color.parseColor(bean.getBannerColorEnd());
                    g.setColors(new int[]{startColor, endColor});
                    g.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                    g.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                } else if (!TextUtils.isEmpty(bean.getBannerColor())) {
                    int startColor = Color.parseColor(bean.getBannerColor());
                    g.setColor(startColor);
                }
                bannerAdToPay.setBackground(g);
            }

            /**
             * 按广告平台找到参照布局，调整去广告按钮或横幅的位置
             *
             * @param adPlat
             * @param tvToAd
             * @param container
             */
            private void adaptNoAdBtnPosition(int adPlat, TextView tvToAd, ViewGroup container) {
                // Finds an anchor view in the ad's layout to place the no-ad view against. Banner
                // style on platforms above 1000 uses rl_inter_content and adds to that view's
                // parent; otherwise the anchor depends on the platform. With no anchor, the
                // default layout stays.
                int style = ObtainData.getNoAdStyle();
                View mero = null;
                if (style == 2 && adPlat > 1000) {
                    mero = container.findViewById(ObtainData.idOfId("rl_inter_content", context));
                    if (mero != null && mero.getParent() instanceof ViewGroup) {
                        container = (ViewGroup) mero.getParent();
                    }
                } else {
                    switch (adPlat) {
                        case 36:
                            mero = mContainer.findViewById(ObtainData.idOfId("container_root", context));
                            break;
                        case 72:
                        case 76:
                        case 70:
                            mero = mContainer.findViewById(ObtainData.idOfId("dialog_own_render_layout", context));
                            break;
                        case 88:
                        case 89:
                        case 90:
                            mero = mContainer.findViewById(ObtainData.idOfId("dialog_own_render_layout", context));
                            break;
                        case 82:
                            mero = mContainer.findViewById(ObtainData.idOfId("rl_template", context));
                            break;
                    }
                }
                if (mero == null) return;
                int merId = mero.getId();
                Log.d(TAG, "adaptNoAdBtnPosition: " + style + ", " + merId);
                if (style == 1) {//按钮
                    dealNoAdBtn(tvToAd, merId);
                } else if (style == 2) {//横幅
                    dealNoAdBannerStyle(container, merId);
                }
            }

            /**
             * 设置不播放横幅
             */
            private void dealNoAdBannerStyle(ViewGroup container, int merId) {
                // Adds a newly inflated banner to container, but never for position type 1. Type 3
                // goes above the anchor, centred, with 12dp margins. Types 4 and 5 are added with
                // no rules, and any other type returns without adding. An anchor with no id (-1)
                // gets the banner with no rules.
                int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
                if (container != null && noAdBtnInsertPosType != 1) {
                    RelativeLayout.LayoutParams noAdLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Log.d(TAG, "dealNoAdBannerStyle: noAdBtnInsertPosType=" + noAdBtnInsertPosType + ", "+ merId);
                    int diffDp = ObtainData.dip2px(context, 12);
                    View nad = LayoutInflater.from(context).inflate(R.layout.no_ad_banner_1, null);
                    if (merId != -1) {
                        switch (noAdBtnInsertPosType) {
                            case 3://上
                                noAdLayoutParam.addRule(RelativeLayout.ABOVE, merId);
                                noAdLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                noAdLayoutParam.bottomMargin = diffDp;
                                noAdLayoutParam.rightMargin = diffDp;
                                break;
                            case 5://下
                            case 4://下
                                break;
                            default:
                                return;
                        }
                    }
                    nad.setLayoutParams(noAdLayoutParam);
                    container.addView(nad);
                }
            }

            /**
             * 设置不播放按钮，位置处理
             *  @param tvToAd
             * @param merId
             */
            private void dealNoAdBtn(TextView tvToAd, int merId) {
                // Places the existing button with 20dp margins. Type 3 goes below the anchor at
                // the end edge, 5 above it at the end edge, and 4 above it, centred; other types
                // keep the layout's own rules. The button has to sit in a RelativeLayout.
                int diffDp = ObtainData.dip2px(context, 20);
                RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams) tvToAd.getLayoutParams();
                int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
                Log.d(TAG, "initView: noAdBtnInsertPosType=" + noAdBtnInsertPosType);
                switch (noAdBtnInsertPosType) {
                    case 3://上
                        btnLp.addRule(RelativeLayout.ALIGN_PARENT_END);
                        btnLp.addRule(RelativeLayout.BELOW,merId);
                        btnLp.topMargin = diffDp;
                        btnLp.rightMargin = diffDp;
                        break;
                    case 5://下
                        btnLp.addRule(RelativeLayout.ALIGN_PARENT_END);
                        btnLp.addRule(RelativeLayout.ABOVE,merId);
                        btnLp.bottomMargin = diffDp;
                        btnLp.rightMargin = diffDp;
                        break;
                    case 4://下
                        btnLp.addRule(RelativeLayout.ABOVE,merId);
                        btnLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        btnLp.bottomMargin = diffDp;
                        break;
                }
            }

            /**广告关闭回调
             * @param type
             */
            @Override
            public void onAdDismiss(int type) { //广告关闭
                // Called by the ad callbacks, and with type 0 when the socket connect fails.
                // Pending timeouts are dropped so they cannot close a later ad, the float window
                // is removed, and the dismiss is reported. Only positions other than 1 tell the
                // host the flow finished, after 100 ms, and not for platform 70 after a click.
                Log.d(TAG, "initInsertParallel onAdDismiss: " + type);
                mHandler.removeMessages(MSG_INTERSTITIAL_TIME_OUT);
                resetFloatAdBtn();
                if (mAdReportBiBaseBean != null){
                    StatisticForInsertAd.reportBiDismissType(mAdReportBiBaseBean, "关闭广告");
                    if (mTimeOutClose) StatisticForInsertAd.reportBiDismissType(mAdReportBiBaseBean, "倒计时结束");
                }
                if (startPosition != 1) {
                    if (bestParallelAdBean != null && bestParallelAdBean.getAdPlat() == 70 && adClickOnce) return;
                    mHandler.postDelayed(() -> {
                        if (mOnInsertAdListener != null) {
                            mOnInsertAdListener.onInsertAdFinish();
                        }
                    },100L);
                }
            }

            /**
             * 记录本次插屏展示时间
             */
            @Override
            public void onRemember() {
                // Stores the current time as the last show time under this position's key.
                Log.d(TAG, "initInsertParallel onRemember: ");
                rememberInterstitialTime(startPosition);
            }
        };

        StatisticForInsertAd.resetHasLoadedAd(false);

        staticForStartLoadConfig();
        // The socket client is created and connected on a new thread. Each listener callback that
        // touches the strategy or the decision hops back with ThreadPool.mainThread.
        new Thread(() -> {
            adSocketClient = new AdSocketClient();
            adSocketClient.setAd_type("insert");
            adSocketClient.setAdTypeValue(2);
            adSocketClient.setAd_position(ClientParams.getAdPosition(startPosition));
            adSocketClient.setOnSocketClientListener(new AdSocketClient.OnSocketClientListener() {

                @Override
                public void onConnectServerSuccess() {
                    LogUtil.d(TAG, "OnSocketClientListener onConnectServerSuccess: ");
                }

                @Override
                public void onGetSessionId() {
                    LogUtil.d(TAG, "OnSocketClientListener onGetSessionId: ");
                    // Session values: ad_tag goes into every report, and strategyType chooses the
                    // strategy class in loadSdkAd. TAG gains these suffixes on each session.
                    ad_tag = adSocketClient.getAd_tag();
                    strategyType = adSocketClient.ty;
                    AdControlManager.instance.setAdTagBean("insert_" + startPosition, ad_tag, strategyType);
                    TAG = TAG + "-" + adSocketClient.getAd_type() + "-" + adSocketClient.getAd_position() + "-" + ad_tag +"-"+ strategyType;
                }

                @Override
                public void onAdSdkDone(List<ParallelAdBean> sdkAD) {
                    String pull_type = adSocketClient.getPull_type();
                    LogUtil.d(TAG, "OnSocketClientListener onAdSdkDone: pull_type = "+pull_type);
                    // With no SDK configs the SDK side counts as finished at once, so the decision
                    // waits only for the API side or a timeout.
                    if (sdkAD == null || sdkAD.isEmpty()) {
                        staticForLoadConfigFinish(0);
                        // Load time is recorded here because loadSdkAd, which records it
                        // otherwise, is skipped.
                        AdStatisticUtil.INSTANCE.setInserLoadTime(AdStatisticUtil.INSTANCE.getAdPosition(startPosition), ad_tag);
                        ThreadPool.mainThread(() -> {
                            loadSdkFinish = true;
                            checkAdResult(context, callBackForAdAction);
                        });
                        return;
                    }
                    staticForLoadConfigFinish(sdkAD.size());
                    ThreadPool.mainThread(() -> {
                        loadSdkAd(context, startPosition, sdkAD, callBackForAdAction);
                    });
                }

                @Override
                public void onAdApiDone(List<ParallelAdBean> sdkAD) {
                    LogUtil.d(TAG, "OnSocketClientListener onAdApiDone: ");
                    onAdApiDoneFinish = true;
                    ThreadPool.mainThread(() -> checkAdResult(context, callBackForAdAction));
                }

                @Override
                public void onTimeOut() {
                    LogUtil.d(TAG, "OnSocketClientListener onTimeOut: ");
                    // A timeout also lets checkAdResult decide. apiLoadTimeOut records that the
                    // API side had not answered by then.
                    onTimeOutFinish = true;
                    if (!onAdApiDoneFinish) {
                        apiLoadTimeOut = true;
                    }
                    ThreadPool.mainThread(() -> checkAdResult(context, callBackForAdAction));
                }

                @Override
                public void onDisconnect() {
                    LogUtil.d(TAG, "OnSocketClientListener onDisconnect: ");
                }
            });
            boolean connect = adSocketClient.connect(context);
            Log.d(TAG, "initInsertParallel: connect=" + connect);
            // A failed connect is treated as a dismiss with type 0, which ends the flow for
            // positions other than 1.
            if (!connect) {
                callBackForAdAction.onAdDismiss(0);
            }
        }).start();
        // true means a load has started, not that an ad exists.
        return true;
    }

    /**
     * Runs on the main thread. It replaces any live strategy with the v2 class when strategyType
     * is v2 and the v1 class otherwise, groups the configs through the socket client and lets the
     * strategy load them. Its completion callback copies the strategy's best ad, sets
     * loadSdkFinish and asks checkAdResult to decide. context must be an Activity, because the
     * callback casts it.
     */
    final void loadSdkAd(Context context, int startPosition, List<ParallelAdBean> sdkAD, CallBackForAdAction callBackForAdAction) {
        LogUtil.d(TAG, "loadSdkAd: ");
        //sdk
        LogUtil.d(TAG, "loadSdkAd: ad 老并行");
        if (insertParallelStrategy != null && !insertParallelStrategy.hasDestory()) {
            insertParallelStrategy.destroySelf();
        }
        if (TextUtils.equals(strategyType,"v2")){ //v2
            insertParallelStrategy = new InsertParallelStrategyPlus2();
        }else{//v1
            insertParallelStrategy = new InsertParallelStrategy();
        }
        insertParallelStrategy.setRealTimePull(true);
        insertParallelStrategy.setRealTimePullReason("无缓存");

        AdStatisticUtil.INSTANCE.setInserLoadTime(AdStatisticUtil.INSTANCE.getAdPosition(startPosition), ad_tag);
        List<List<ParallelAdBean>> paralleAdConfigList = adSocketClient.getParalleAdConfigList(sdkAD);
        boolean init = insertParallelStrategy.init(context,insertPosition, paralleAdConfigList, adSocketClient, () -> {
            if (insertParallelStrategy == null) {
                Log.e(TAG, "loadSdkAd: insertParallelStrategy is null");
                return;
            }
            bestSDKInsertAd = insertParallelStrategy.getBestParellelAd();
            bestSDKParallelAdBean = insertParallelStrategy.getBestParellelAdBean();
            LogUtil.d(TAG, "old loadSdkAd:结束 bestSDKSplashAd = " + bestSDKInsertAd + ", bestSDKParallelAdBean = " + bestSDKParallelAdBean);
            boolean finishing = ((Activity) context).isFinishing();
            // If the activity is finishing, loadSdkFinish stays false, so no decision is made for
            // this load.
            if (finishing) return;
            LogUtil.d(TAG, "loadSdkAd: insertParallelStrategy = " + insertParallelStrategy + ", showInterstitialAd = " + showInterstitialAd);
            loadSdkFinish = true;
            checkAdResult(context, callBackForAdAction);
        });
        LogUtil.d(TAG, "loadSdkAd: init = " + init);
        // When init fails nothing is loaded, and the SDK side never reports finished.
        if (init) {
            insertParallelStrategy.setCallBackForAdActionI(callBackForAdAction);
            insertParallelStrategy.loadMultiAd(context,null);
        }
    }

    /**
     * Synchronized and one-shot per load through hasCheckAdResult. It decides once the SDK side is
     * finished and the API side has answered, timed out or has no factory. It then compares
     * prices, reports success or failure, caches the winner and carries out a pending show.
     */
    final synchronized void checkAdResult(Context context, CallBackForAdAction callBackForAdAction) {
        if (hasCheckAdResult) {
            Log.e(TAG, "checkAdResult: hasCheckAdResult");
            return;
        }
        LogUtil.d(TAG, "checkAdResult: loadSdkFinish = " + loadSdkFinish + ", " +
                "onAdApiDoneFinish = " + onAdApiDoneFinish + ", onTimeOutFinish = " + onTimeOutFinish + ", hasCheckAdResult = " + hasCheckAdResult);
        // When no factory exists for platform 1000, the API side is not waited for.
        AvdsFactory zmAdFactory = AdManager.initFactory(context, 1000);
        LogUtil.d(TAG, "checkAdResult: zmAdFactory = " + zmAdFactory);
        // Example: if the SDK side finishes first while the API is pending, this returns without
        // setting hasCheckAdResult, and the later onAdApiDone or onTimeOut call decides.
        if (loadSdkFinish && (zmAdFactory == null || onAdApiDoneFinish || onTimeOutFinish)) {
            hasCheckAdResult = true;
            //结束了，得到api和最优的ecpm 对比结果
            ParallelAdBean apiBestBean = adSocketClient.getApiHighestPriceParallelAdBean(context);
            if (apiBestBean != null) {
                if (bestSDKParallelAdBean != null) {
                    LogUtil.d(TAG, "checkAdResult: sdk price = " + bestSDKParallelAdBean.getPrice() + ", api price = " + apiBestBean.getPrice());
                    // Ties go to the SDK ad. SDK 120 against API 120 keeps the SDK ad; SDK 100
                    // against API 150 switches to the API ad through apiAdWillShow.
                    if (bestSDKParallelAdBean.getPrice() >= apiBestBean.getPrice()) {//相同价格优于sdk
                        bestInsertAd = bestSDKInsertAd;
                        bestParallelAdBean = bestSDKParallelAdBean;
                    } else {//优于api
                        apiAdWillShow(context, apiBestBean, callBackForAdAction);
                    }
                } else {
                    apiAdWillShow(context, apiBestBean, callBackForAdAction);
                }
            } else {
                bestInsertAd = bestSDKInsertAd;
                bestParallelAdBean = bestSDKParallelAdBean;
            }
            // apiAdWillShow leaves bestInsertAd null when it finds no factory, so that case is
            // also reported as a failed pull.
            if (bestInsertAd == null || bestParallelAdBean == null) {
                LogUtil.e(TAG, "checkAdResult:结果 无最优广告");
                BiReporter.newInstance()
                        .putString("op_ad_position_new", AdControlManager.instance.getPositionName(insertPosition))
                        .putString("op_ad_type_new", "插屏广告")
                        .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("op_ad_pull_status", "广告拉取失败")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("op_tag", ad_tag)
                        .putString("op_strategy_type", strategyType)
                        .send("op_ad_event_show");
            } else {
                LogUtil.d(TAG, "checkAdResult: 产生最优广告: " + bestParallelAdBean);
                BiReporter.newInstance()
                        .putString("op_ad_position_new", AdControlManager.instance.getPositionName(insertPosition))
                        .putString("op_ad_type_new", "插屏广告")
                        .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("op_ad_pull_status", "广告拉取成功")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putInt("op_ad_plat", bestParallelAdBean.getAdPlat())
                        .putString("op_ad_id",bestParallelAdBean.getAdId())
                        .putInt("op_ad_price", bestParallelAdBean.getPrice())
                        .putString("op_tag", ad_tag)
                        .putString("op_strategy_type", strategyType)
                        .putLong("op_ad_diff_load_time", adSocketClient.getAdDiffLoadTime())
                        .send("op_ad_event_show");

                // The winner is cached through AdConfigCache, with the time in seconds.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("adPlat", bestParallelAdBean.getAdPlat())
                            .put("adId", bestParallelAdBean.getAdId())
                            .put("price", bestParallelAdBean.getPrice())
                            .put("time", (System.currentTimeMillis() / 1000))
                            .put("adTag", ad_tag)
                            .put("ty", strategyType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "checkAdResult: has exception = " + e.getMessage());
                }
                new AdConfigCache(context).restoreAdResult("insert", ClientParams.getAdPosition(insertPosition), obj);
            }
            LogUtil.d(TAG, "checkAdResult: bestInsertAd = " + bestInsertAd +", bestParallelAdBean = " + bestParallelAdBean);
            // A pending show request is carried out now. With no ad, the host gets onAdShow with a
            // null ad.
            if (bestInsertAd != null) {
                Log.d(TAG, "checkAdResult: showInterstitialAd = " + showInterstitialAd);
                if (showInterstitialAd) {
                    showInterstitialAd(context);
                }
            } else {
                if (mOnInsertAdListener != null) {
                    mOnInsertAdListener.onAdShow(bestParallelAdBean, null);
                }
            }
        }
    }

    /**
     * 广告将展示 api
     *
     * @param context
     * @param bestBean
     * @param callBackForAdAction
     */
    private void apiAdWillShow(Context context, ParallelAdBean bestBean, CallBackForAdAction callBackForAdAction) {
        // Makes the API bean the pick and stamps the pick time first, then builds the ad from the
        // platform's factory and loads the bid data. The wrapper callback adds price and tag to
        // each event and forwards events and dismissals to the shared CallBackForAdAction.
        // showApiAd becomes true only when a factory exists.
        LogUtil.d(TAG, "apiAdWillShow: " + bestBean);
        bestParallelAdBean = bestBean;
        adActionSuccessTime = System.currentTimeMillis();
        int adPlat = bestBean.getAdPlat();
        String adId = bestBean.getAdId();
        AvdsFactory zmAdFactory = AdManager.initFactory(context, adPlat);
        if (zmAdFactory != null) {
            zmAdFactory.setAd_source(adPlat);
            bestInsertAd = (InterstitialAvd) zmAdFactory.getAD(2);
            Map<String, Object> adMap = new HashMap<>();
            adMap.put("adId", adId);
            adMap.put("adPlat", adPlat);
            adMap.put("oaid", DataInfo.getOaid());
            AdConfig.scheduleInsertAdMapWithShakeBean(bestBean,
                    insertPosition, AdConfig.getShakeBeanMap(context), adMap);
            bestInsertAd.onApiLoadSuccess(context, bestBean.getAdData(), new AvdParallelCallBack() {
                @Override
                public void onAdDismissed() {
                    super.onAdDismissed();
                    LogUtil.d(TAG, "onApiLoadSuccess onAdDismissed: ");
                    // The dismiss without arguments is forwarded as type 0.
                    onAdDismissed(0);
                }

                @Override
                public void onAdDismissed(int type) {
                    super.onAdDismissed(type);
                    if (callBackForAdAction != null) {
                        callBackForAdAction.onAdDismiss(type);
                    }
                }

                @Override
                public void onAdHandle(int actionType, Map<String, Object> adMap) {
                    super.onAdHandle(actionType, adMap);
                    LogUtil.d(TAG, "onApiLoadSuccess onAdHandle: action = " + actionType + ", bestParallelAdBean = " + bestParallelAdBean);
                    // win_price is added only at 1004, for compete ads with a known price (not
                    // -1). price_param and tag go into every event.
                    if (1004 == actionType && bestParallelAdBean.isCompeteAd() && bestParallelAdBean.getPrice() != -1) {
                        adMap.put("win_price", bestParallelAdBean.getPrice());
                    }
                    adMap.put("price_param", bestParallelAdBean.getPrice());
                    adMap.put("tag", ad_tag);

                    // Play and click events save the ad's media for this position.
                    if (1004 == actionType
                            || 1005 == actionType) {
                        //保存展示或点击的广告素材
                        AdConfig.scheduleSaveApiAdMedia(context,
                                AdConfig.getServerInsertPosition(insertPosition), adMap, bestBean.getAdData());
                    }

                    if (callBackForAdAction != null) {
                        callBackForAdAction.onHandle(actionType, adMap);
                    }
                }

            }, null, adMap);
            showApiAd = true;
        }
    }

    /**
     * Reads the jump time in seconds: the home value for position 4 and the general value
     * otherwise. A missing config throws inside the try and leaves 0, which arms nothing. Example:
     * 5 gives a 5000 ms delay before the ad is force-closed.
     */
    public void setInterstitialAdJumpTime() {
        int jumpTime = 0;
        try {
            TimeDTO adTimeBean = AdConfig.getAdTimeBean(DataInfo.getApplicationContext());
            TimeDTO.Time time = adTimeBean.getInsert();
            switch (insertPosition){
                case 4:
                    jumpTime = time.getHomeJumpTime();
                    break;
                default:
                    jumpTime = time.getJumpTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "setInterstitialAdJumpTime: " +jumpTime);
        if (jumpTime > 0) {
            //设置跳转广告，插屏播放超出x时间直接关闭
            mHandler.sendEmptyMessageDelayed(MSG_INTERSTITIAL_TIME_OUT, jumpTime * 1000L);
        }
    }

    /**
     * Writes the current time under the key that getInsertTimeIsOk reads: the plain key for
     * position 1, and the key with _position appended otherwise. apply writes asynchronously.
     */
    public void rememberInterstitialTime(int startPosition) {
        LogUtil.d(TAG, "rememberInterstitialTime: " + startPosition);
        Context context = DataInfo.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        long curTime = System.currentTimeMillis();
        String lastInterstitialTimeS = "last_interstitial_time";
        if (startPosition != 1) {
            lastInterstitialTimeS = "last_interstitial_time" + "_" + startPosition;
        }
        sp.edit().putLong(lastInterstitialTimeS, curTime).apply();

    }


    public boolean isHasShowAd() {
        return hasShowAd;
    }

    public boolean isShowInterstitialAd() {
        return showInterstitialAd;
    }

    public void setShowInterstitialAd(boolean showInterstitialAd) {
        Log.d(TAG, "setShowInterstitialAd: " +showInterstitialAd);
        this.showInterstitialAd = showInterstitialAd;
    }

    /**
     * Resets the show flags and hasCheckAdResult so the next load can decide again, and tears down
     * the strategy and the socket client. bestInsertAd, bestParallelAdBean and the float window
     * are left as they are, and tag only goes to the log.
     */
    public void destroy(int tag) {
        Log.d(TAG, "destroy: " + hasShowAd + ", type = " + tag);

        hasShowAd = false;
        apiLoadTimeOut = false;
        showInterstitialAd = false;
        hasCheckAdResult = false;
        if (insertParallelStrategy != null) {
            insertParallelStrategy.destroySelf();
            insertParallelStrategy = null;
        }
        if (adSocketClient != null) {
            adSocketClient.destroy();
        }
    }

    /**
     * 按周期判断插屏能否展示
     * 0   每次都能展示
     * -1  不展示
     *
     * @param time 周期（分钟）
     * @param difftime 上次展示时间
     * @param minitTime 最小间隔（分钟）
     * @param startPosition 广告类型
     * @return
     */
    public static boolean isReady(Context contexts, int time, long difftime, int minitTime, int startPosition) {
        // Decides whether this position's period allows a show. time is the period in minutes; 0
        // always allows and -1 never does. A per-position anchor in the adSwitcher file marks the
        // period start. difftime is the last show time, and minitTime is the minimum gap in
        // minutes.
        LogUtil.d(TAG_TIME, "isReady: " + time + ", " + difftime + ", " + minitTime);
        if (time == 0) {
            Log.d(TAG_TIME, "isReady: every time show interstitial");
            return true;
        }
        if (time == -1) {
            Log.d(TAG_TIME, "isReady: every time no ad");
            return false;
        }
        SharedPreferences sp = contexts.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        String interstitialUsedKey = "is_interstitial_used";//插屏
        String interstitialStartTimeKey = "interstitial_start_time";//插屏
        String interstitialLastPeri = "interstitial_last_period"; //插屏

        if (startPosition != 1) {
            interstitialStartTimeKey += "_" + startPosition;
            interstitialLastPeri += "_" + startPosition;
            interstitialUsedKey += "_" + startPosition;
        }

        boolean used = sp.getBoolean(interstitialUsedKey, false);
        if (!used) {
            // The first call for this position anchors the period at the current time, so that
            // first check only tests the minimum gap, because the last show lies before the new
            // anchor.
            sp.edit().putBoolean(interstitialUsedKey, true)
                    .putLong(interstitialStartTimeKey, System.currentTimeMillis())
                    .apply();
        }
        long startTime = sp.getLong(interstitialStartTimeKey, 0);
        int lastPeriod = sp.getInt(interstitialLastPeri, 0);
        // The stored period is updated to time, but this call still uses the previous period. Only
        // when no period was stored (0) does it use time.
        if (lastPeriod != time) {
            sp.edit().putInt(interstitialLastPeri, time).apply();
        }
        if (lastPeriod == 0) {
            lastPeriod = time;
        }
        long currentTime = System.currentTimeMillis();
        Log.v(TAG_TIME, "cur minus start>>>>" + (currentTime - startTime) / 60000);
        Log.d(TAG_TIME, "isReady: " + currentTime + ", " + difftime + ", " + startTime + ", 60000");
        // No stored anchor means no show.
        if (startTime <= 0) {
            return false;
        }
        // Last show before the anchor: a show is allowed once the current time is past the anchor
        // and at least minitTime after the last show. The step after this handles a clock set
        // back: the anchor moves to a period boundary before the current time and the show is
        // allowed.
        if (difftime < startTime) {
            boolean ready = currentTime >= startTime && currentTime - difftime >= minitTime * 60 * 1000;
            if (!(currentTime < difftime && difftime - currentTime >= minitTime * 60 * 1000)) {
                return ready;
            }
            // Example with a 30-minute period, the anchor at minute 90 and the current time at
            // minute 40: (90-40)/30+1 is 2, so the anchor becomes 90-60, which is minute 30.
            long lastTime = startTime - ((startTime - currentTime) / (lastPeriod * 60 * 1000) + 1) * lastPeriod * 60 * 1000;
            sp.edit().putLong(interstitialStartTimeKey, lastTime).apply();
            return true;
        } else if (currentTime < difftime && difftime - currentTime >= minitTime * 60 * 1000) {
            if (currentTime < startTime) {
                long lastTime = startTime - ((startTime - currentTime) / (lastPeriod * 60 * 1000) + 1) * lastPeriod * 60 * 1000;
                sp.edit().putLong(interstitialStartTimeKey, lastTime).apply();
            }
            return true;
        }
        // Normal case: the anchor moves to the first period boundary after the last show. Example
        // with a 30-minute period, anchor 0, last show at minute 45 and minitTime 10: the boundary
        // is (45/30+1)*30, which is 60. At minute 70 the result is true (70 > 60 and 25 >= 10); at
        // minute 55 it is false.
        long lastTime = startTime + ((difftime - startTime) / (lastPeriod * 60 * 1000) + 1) * lastPeriod * 60 * 1000;
        Log.v(TAG_TIME, "nearest minus last>>>>" + (lastTime - difftime) / 60000);
        sp.edit().putLong(interstitialStartTimeKey, lastTime).apply();
        return currentTime > lastTime && currentTime - difftime >= minitTime * 60 * 1000;
    }

    /**
     * Closes the current ad the same way the timeout does.
     */
    public void closeAd() {
        Log.d(TAG, "closeAd: " + bestInsertAd);
        handleInterstitialJumpAd(bestInsertAd);
    }

    /**
     * Removes the float window first, even when there is no ad, then closes by platform. 31 falls
     * through to 81's branch, which finishes any tracked activity whose class matches the JRTTNEW
     * or TANX name; other platforms use the ad's closeAd. Exceptions are only printed, destroy
     * always runs afterwards, and the result says whether anything was closed.
     */
    public boolean handleInterstitialJumpAd(InterstitialAvd bestInsertAd) {
        Log.d(TAG, "handleInterstitialJumpAd: " + bestInsertAd);
        resetFloatAdBtn();
        if (bestInsertAd == null) {
            return false;
        }
        boolean close = false;
        try {
            int adSource = bestInsertAd.rootFactory.getAdPlatId();
            Log.d(TAG, "handleInterstitialJumpAd: adSource = " + adSource);
            switch (adSource) {
                case 31: { //头条
                }
                case 81: { //阿里广告汇
                    List<Activity> cycleActivities = LifeCycleUtil.getCycleActivities();
                    if (cycleActivities != null) {
                        for (Activity activity : cycleActivities) {
                            String className = activity.getComponentName().getClassName();
                            Log.d(TAG, "handleInterstitialJumpAd: activity=" + className + ", " + activity);
                            if (TextUtils.equals(JRTTNEW_INTERSTITIAL_ACTIVITY, className)
                                    || TextUtils.equals(TANX_INTERSTITIAL_ACTIVITY, className)) {
                                activity.finish();
                                close = true;
                            }
                        }
                    }
                    break;
                }
                default:
                    close = bestInsertAd.closeAd();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        destroy(TYPE_AD_CLOSE);
        return close;
    }

    /**
     * Forwards the lifecycle only to the strategy's best ad; an API ad built by apiAdWillShow gets
     * neither call.
     */
    public void onResume() {
        if (insertParallelStrategy != null) {
            InterstitialAvd bestParellelAd = insertParallelStrategy.getBestParellelAd();
            if (bestParellelAd != null) {
                bestParellelAd.onResume();
            }
        }
    }

    public void onPause() {
        if (insertParallelStrategy != null) {
            InterstitialAvd bestParellelAd = insertParallelStrategy.getBestParellelAd();
            if (bestParellelAd != null) {
                bestParellelAd.onPause();
            }
        }
    }

    /**
     * Single listener, so a later call replaces the earlier one.
     */
    public void setOnInsertAdFinishListener(onInsertAdListener onInsertAdListener) {
        this.mOnInsertAdListener = onInsertAdListener;
    }

    /**
     * If no API ad has been picked yet the stored time is 0, so this returns the current epoch
     * milliseconds.
     */
    public long getAdDiffSuccessTime() {//距选中api广告的时长
        return Math.abs(System.currentTimeMillis() - adActionSuccessTime);
    }

    /**
     * Non-null while a float window is taken to be attached. createFloatAdBtn sets it and
     * resetFloatAdBtn sets it back to null.
     */
    private WindowManager mWindowManager;

    /**
     * Adds the no-ad view as its own window. Button style: type 3 sits bottom-end, raised by the
     * navigation bar height plus 50dp; type 5 sits top-end, 50dp in from the edge; type 4 sits top
     * centre. Banner style type 3 sits top centre at screen width minus 150dp. Other combinations
     * use the default gravity and offsets.
     */
    private void createFloatAdBtn(Context context, View adToPayBtn) {
        Log.d(TAG, "createFloatAdBtn: " + adToPayBtn);
        if (adToPayBtn == null) return;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSPARENT;
        int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
        Log.d(TAG, "initView: noAdBtnInsertPosType=" + noAdBtnInsertPosType);
        int x = 0;
        int y = 0;
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int noAdStyle = ObtainData.getNoAdStyle();
        if (noAdStyle == 1) {
            switch (noAdBtnInsertPosType) {
                case 3://上
                    params.gravity = Gravity.END | Gravity.BOTTOM;
                    x = 0;
                    y = getNavigationBarHeight(context) + ResourceUtil2.dip2px(context, 50);
                    break;
                case 5://下
                    params.gravity = Gravity.END | Gravity.TOP;
                    x = ResourceUtil2.dip2px(context, 50);
                    break;
                case 4://下
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
            }
        } else if (noAdStyle == 2) {
            switch (noAdBtnInsertPosType) {
                case 3: //顶部横幅
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    int diff = ResourceUtil2.dip2px(context, 75) * 2;
                    width = ResourceUtil2.getScreenWidth(context) - diff;
                    break;
                case 4: //底部横幅
                case 5:
                    break;
            }
        }

        Log.d(TAG, "createFloatAdBtn: getNavigationBarHeight=" + getNavigationBarHeight(context) + ", " + ResourceUtil2.dip2px(context, 10));
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The window may extend past the screen, passes touches outside itself to the windows
        // behind, and never takes focus, so the ad keeps key input.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        try {
            // addView failures, such as the view already having a parent, are only printed.
            mWindowManager.addView(adToPayBtn, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes mContainer from the window at once and drops the WindowManager. Errors such as the
     * view not being attached are only printed.
     */
    private void resetFloatAdBtn() {
        Log.d(TAG, "resetFloatAdBtn: " + mWindowManager);
        try {
            if (mContainer != null & mWindowManager != null) {
                mWindowManager.removeViewImmediate(mContainer);
                mWindowManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Platform dimen navigation_bar_height in pixels, or 0 when the resource is not found.
     */
    public static int getNavigationBarHeight(Context activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**广告配置开始拉取的数据上报
     */
    private void staticForStartLoadConfig(){
        // Stores the start time that staticForLoadConfigFinish subtracts to get the load duration.
        startloadConfigTime = System.currentTimeMillis();

        BiReporter.newInstance()
                .putString("op_ad_position_new", AdControlManager.instance.getPositionName(insertPosition))
                .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(2))
                .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                .putString("op_ad_pull_status", "广告配置开始拉取")
                .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                .send("op_ad_event_show");
    }

    /**
     * Reports that the config load is done, with its duration and the number of SDK configs, which
     * is 0 when there were none.
     */
    final void staticForLoadConfigFinish(int adListSize){
        BiReporter.newInstance()
                .putString("op_ad_position_new", AdControlManager.instance.getPositionName(insertPosition))
                .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(2))
                .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                .putLong("op_ad_diff_load_time", System.currentTimeMillis() - startloadConfigTime)
                .putInt("op_ad_config_size", adListSize)
                .putString("op_ad_pull_status", "广告配置拉取结束")
                .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                .send("op_ad_event_show");
    }
}
