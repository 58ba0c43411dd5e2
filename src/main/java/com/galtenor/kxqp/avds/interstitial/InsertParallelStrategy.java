/*
 * Interstitial ad strategy for the first parallel-loading scheme: it fills in each candidate's
 * request, shows the chosen ad, and sends statistics. applyAvd adds shake settings to each ad's
 * info map and stores the ParallelAdBean on the ad under "ad_info_key" before the load starts, and
 * getValueFromInfoMap reads it back from there. showAd reports a show event, then shows
 * bestParallelAd, which the inherited parallel logic is expected to have chosen. Statistics go
 * through one StatisticForInsertAd on an IO thread. Most of the other lifecycle hooks are stubs
 * that return fixed values.
 */
package com.galtenor.kxqp.avds.interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.ads.AdControlManager;
import com.android.app.util.device.DeviceInfoUtil;
import com.galtenor.kxqp.analytics.BiReporter;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.InterstitialAvd;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.old_parallel.AdParallelStrategy;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.splash.SplashManager;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * insert ad parallel strategy version 1
 */
public class InsertParallelStrategy extends AdParallelStrategy<InterstitialAvd> {

    public static final String TAG = "InsertParallelStrategy";
    /**
     * One reporter per strategy instance, so the unique id set on a 1004 event stays in place for
     * every later event of the same load.
     */
    private final StatisticForInsertAd mStatisticForInsertAd = new StatisticForInsertAd();
    /**
     * Reloaded from AdConfig on every applyAvd call, so it holds the map from the latest request.
     */
    private Map<Integer, List<ShakeBean>> mShakeBeanMap;

    @Override
    protected Object getValueFromInfoMap(InterstitialAvd interstitialAvd) {
        // Same key that applyAvd writes, so this returns the ParallelAdBean the ad was loaded
        // with.
        return interstitialAvd.getValueFromInfoMap("ad_info_key");
    }

    @Override
    public boolean showAd(ViewGroup parent) {
        // Returns true only when there is a best ad and neither the report nor the show call
        // throws; any exception is swallowed and gives false.
        LogUtil.d(TAG, "showSplash: " + parent + ", " + bestParallelAd);
        try {
            if (bestParallelAd != null) {
                // The report is sent before showing, so an exception inside the report chain means
                // the ad is never shown. The start mode label comes from
                // SplashManager.isCodeLaunch(), and the type name comes from getAdTypeValue().
                BiReporter.newInstance().putString("op_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                        .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(getAdTypeValue()))
                        .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("op_ad_pull_status", "广告即将展示")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("op_ad_plat", mBestParallelBean.getAdPlat())
                        .putString("op_ad_id", mBestParallelBean.getAdId())
                        .putString("op_tag", mTag)
                        .putString("op_strategy_type", mTy)
                        .putLong("op_ad_diff_load_time", getAdDiffLoadTime())
                        .putLong("op_ad_diff_success_time", getAdDiffSuccessTime())
                        .send("op_ad_event_show");
                bestParallelAd.showAd(parent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean showAd2(Activity activity) {
        // This strategy only shows into a ViewGroup, so the Activity form always reports failure.
        return false;
    }

    @Override
    protected void applyAvd(Context context, AvdParallelCallBack avdParallelCallBack,
                            ViewGroup parent, Map<String, Object> adInfoMap, InterstitialAvd avd, ParallelAdBean bean) {
        // The shake map must be filled in first, because scheduleInsertAdMapWithShakeBean writes
        // into adInfoMap before the ad reads it.
        mShakeBeanMap = AdConfig.getShakeBeanMap(context);
        AdConfig.scheduleInsertAdMapWithShakeBean(bean, adPosition, mShakeBeanMap, adInfoMap);
        avd.putInfoMap("ad_info_key", bean);
        // Starts the load last, so the ad already has its bean and a complete info map when
        // callbacks begin.
        avd.applyInterstitialAvd(context, avdParallelCallBack, parent, adInfoMap);
    }

    @Override
    public void handleParallelAdStatistic(final Context context, final int event, final Map<String, Object> map
            , final int tagAndType, final boolean airecordPrice) {
        // All work runs on the IO pool. Because the id is assigned inside the task, getAdUniqueId
        // called right after a 1004 event can still return the previous id.
        ThreadPool.io(() -> {
            // a new load starts: create a fresh unique id for this ad
            if (1004 == event) {
                // The id has the form "<deviceId>_<currentMillis>". It is set on the reporter
                // before postStatistic, so the 1004 event itself already carries the new id.
                adUniqueId = DeviceInfoUtil.getDeviceId(context) + "_" + System.currentTimeMillis();
                mStatisticForInsertAd.setAdUniqueId(adUniqueId);
            }
            mStatisticForInsertAd.postStatistic(context, event, map, tagAndType, airecordPrice);
        });
    }

    @Override
    public void renderAd(int tag) {

    }

    @Override
    public void destroyAd(InterstitialAvd interstitialAvd) {
        // A null ad is ignored, so callers may pass a slot that never loaded.
        if (interstitialAvd != null) {
            interstitialAvd.destroy();
        }
    }

    @Override
    public void resetHasLoadedAd() {

    }

    @Override
    public boolean isLoadAdOver() {
        // Always false, so callers never see this strategy's loading as finished through this
        // method.
        return false;
    }

    @Override
    public boolean hasDestory() {
        // Returns the inherited destroy flag.
        return hasDestroy;
    }

    @Override
    public void setShowTimeMillis(long showTimeMillis) {

    }

    @Override
    public long getShowTimeMillis() {
        // Always 0, because setShowTimeMillis stores nothing.
        return 0;
    }

    @Override
    public void setRequestPath(int path) {

    }

    @Override
    public void setValidArea(boolean b) {

    }

    @Override
    public void postAdPrice(Context context, ParallelAdBean parallelAdBean) {

    }

    @Override
    protected String getAdType2() {
        return "insert";
    }

    @Override
    public String getAdUniqueId() {
        return adUniqueId;
    }

    @Override
    public String getAdTypeName() {
        return "<插屏>";
    }

    @Override
    protected int getAdTypeValue() {
        // Type code passed to AdControlManager.getAdTypeName in the show report;
        // getAdTypeValueForAd returns the same value.
        return 2;
    }

    @Override
    public int getAdTypeValueForAd() {
        return 2;
    }
}
