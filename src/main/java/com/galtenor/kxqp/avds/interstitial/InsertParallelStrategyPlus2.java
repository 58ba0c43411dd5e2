/*
 * Interstitial strategy for the second parallel scheme. It matches the first interstitial strategy
 * apart from three things: it extends AdParallelStrategyPlus2, it reports the winning bid price
 * when showing, and it has a few extra no-op hooks for context and real-time pull. The data path
 * is the same: applyAvd adds shake settings and the bean to the ad before loading, showAd reports
 * and then shows bestParallelAd, and statistics are posted on an IO thread through one shared
 * StatisticForInsertAd.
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
import com.galtenor.kxqp.avds.old_parallel.plus2.AdParallelStrategyPlus2;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.splash.SplashManager;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * interstitial parallel2
 */
public class InsertParallelStrategyPlus2 extends AdParallelStrategyPlus2<InterstitialAvd> {

    /**
     * Kept for the life of the strategy, so the unique id created on event 1004 is attached to
     * every later statistic until the next 1004.
     */
    private final StatisticForInsertAd mStatisticForInsertAd = new StatisticForInsertAd();
    private Map<Integer, List<ShakeBean>> mShakeBeanMap;

    /**
     * Overwrites the inherited TAG after the superclass constructor has run, so any logging done
     * during super() still uses the base tag.
     */
    public InsertParallelStrategyPlus2() {
        super();
        TAG = "InsertParallelStrategyPlus2";
    }

    @Override
    public InterstitialAvd getBestParellelAd() {
        // Returns the field directly, so the value is null until the parallel logic has picked a
        // winner.
        return bestParallelAd;
    }

    @Override
    public boolean showAd(ViewGroup parent) {
        // Gives true only if a best ad exists and neither reporting nor showing throws; exceptions
        // are caught and turned into false.
        LogUtil.d(TAG, "showSplash: " + parent + ", " + bestParallelAd);
        try {
            if (bestParallelAd != null) {
                // Compared with the first scheme, this report adds the winner's price from
                // mBestParallelAdBean. Because the report comes first, a failure anywhere in the
                // chain stops the ad from being shown.
                BiReporter.newInstance().putString("op_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                        .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(getAdTypeValue()))
                        .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("op_ad_pull_status", "广告即将展示")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("op_ad_plat", mBestParallelAdBean.getAdPlat())
                        .putString("op_ad_id", mBestParallelAdBean.getAdId())
                        .putInt("op_ad_price", mBestParallelAdBean.getPrice())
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
        // Not supported here; showing only goes through a ViewGroup.
        return false;
    }

    @Override
    protected void applyAvd(Context context, AvdParallelCallBack avdParallelCallBack,
                            ViewGroup parent, Map<String, Object> adInfoMap, InterstitialAvd avd, ParallelAdBean bean) {
        // Reloaded on every request, so a config change takes effect on the next applyAvd.
        mShakeBeanMap = AdConfig.getShakeBeanMap(context);
        AdConfig.scheduleInsertAdMapWithShakeBean(bean, adPosition, mShakeBeanMap, adInfoMap);
        // Stores the bean on the ad before the load starts, so callbacks can find which
        // ParallelAdBean the ad belongs to.
        avd.putInfoMap("ad_info_key", bean);
        avd.applyInterstitialAvd(context, avdParallelCallBack, parent, adInfoMap);
    }

    @Override
    public void handleParallelAdStatistic(final Context context, final int event, final Map<String, Object> map
            , final int tagAndType, boolean airecordPrice) {
        // Posting runs off the calling thread. The id field changes only when the task runs, not
        // when this method returns.
        ThreadPool.io(() -> {
            // a new load starts: create a fresh unique id for this ad
            if (event == 1004) {
                // New load: the id becomes "<deviceId>_<currentMillis>" and is pushed to the
                // reporter before this same 1004 event is posted.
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
        // Null-safe, so a slot that never produced an ad can be passed in.
        if (interstitialAvd != null) {
            interstitialAvd.destroy();
        }
    }

    @Override
    public void resetHasLoadedAd() {

    }

    @Override
    public boolean isLoadAdOver() {
        // Always false; this strategy never reports its loading as over through this method.
        return false;
    }

    @Override
    public boolean hasDestory() {
        // Reads the destroy flag kept by the superclass.
        return hasDestroy;
    }

    @Override
    public void setShowTimeMillis(long showTimeMillis) {

    }

    @Override
    public long getShowTimeMillis() {
        // Always 0, since setShowTimeMillis keeps nothing.
        return 0;
    }

    @Override
    public void setRequestPath(int path) {

    }

    @Override
    public void setValidArea(boolean b) {

    }

    /**
     * 更新activity
     *
     * @param activity 上下文
     */
    @Override
    public void updateContext(Activity activity) {

    }

    @Override
    public void setRealTimePullReason(String pullReason) {

    }

    @Override
    public void setRealTimePull(boolean isRealTime) {

    }

    @Override
    public void postAdPrice(Context context, ParallelAdBean parallelAdBean) {

    }

    @Override
    protected String getAdType() {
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
    public int getAdTypeValue() {
        // Public here, unlike the first scheme; the value is used for the type name in the show
        // report.
        return 2;
    }

    @Override
    public int getAdTypeValueForAd() {
        return 2;
    }
}
