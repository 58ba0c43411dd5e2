/*
 * Adapts the parallel-loading strategy to reward video ads. Each candidate RewardAvd is tagged
 * with its ParallelAdBean, then loads through the shared parallel callback, and the bean is read
 * back later from whichever ad was picked as best. Load events go through a RewardStatistic, and
 * the show event goes to BiReporter; both carry the strategy's tag, type and entry name. Showing
 * needs an Activity, so showAd2 is the only display path; the view-based and timing hooks return
 * fixed values or do nothing.
 */
package com.galtenor.kxqp.avds.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.ads.AdControlManager;
import com.galtenor.kxqp.analytics.BiReporter;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.RewardAvd;
import com.galtenor.kxqp.avds.old_parallel.AdParallelStrategy;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.splash.SplashManager;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.Map;

/**
 * 激励视频的并行策略
 */
public class RewardAdParallelStrategy extends AdParallelStrategy<RewardAvd> {

    /**
     * One reporter per strategy instance, created in the constructor and reused for every
     * statistic event this class forwards.
     */
    private final RewardStatistic rewardStatistic;
    public static final String TAG = "RewardAdParallelStrategy";

    public RewardAdParallelStrategy() {
        rewardStatistic = new RewardStatistic();
    }

    @Override
    protected void applyAvd(Context context, AvdParallelCallBack avdParallelCallBack, ViewGroup viewGroup, Map<String, Object> headers, RewardAvd avd, ParallelAdBean nextBean) {
        // The bean must be stored before applyReward starts loading, and under the same key that
        // getValueFromInfoMap reads, so the bean stays attached to the ad.
        avd.putInfoMap("ad_info_key", nextBean);
        avd.applyReward(context, avdParallelCallBack, headers);
    }

    @Override
    protected Object getValueFromInfoMap(RewardAvd bestParallelAd) {
        // Returns whatever applyAvd stored for this ad, or null if the ad never passed through
        // applyAvd.
        return bestParallelAd.getValueFromInfoMap("ad_info_key");
    }

    @Override
    public void handleParallelAdStatistic(Context context, int event, Map<String, Object> params, int idx, boolean res) {
        Log.d(TAG, "handleParallelAdStatistic: action = " + event + ", splashPosition = " + idx);
        // 1004: load success event
        long diffLoadTime = event == 1004 ? getAdDiffLoadTime() : 0;
        rewardStatistic.postAdStatistic(context, event, params, idx, res, mTag, mTy, mEntryName, diffLoadTime);
    }

    @Override
    protected int getAdTypeValue() {
        // Type code 9 marks reward ads here; showAd2 resolves the type name from it and
        // getAdTypeValueForAd returns the same number, so the two must change together.
        return 9;
    }

    @Override
    protected String getAdType2() {
        return "reward";
    }

    @Override
    public String getAdTypeName() {
        return "<激励视频>";
    }

    @Override
    public boolean showAd2(Activity activity) {
        Log.d(TAG, "showAd2: " + bestParallelAd);
        // With no best ad chosen, nothing is reported and false is returned.
        if (bestParallelAd != null) {
            // The show event is sent before showAd runs, so it is recorded even if showing then
            // fails. The pull reason is null for pre-pulled ads, and the start mode is the
            // cold-start label when SplashManager reports a code launch.
            BiReporter.newInstance()
                    .putString("op_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                    .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(getAdTypeValue()))
                    .putString("op_entry_name", mEntryName)
                    .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .putString("op_ad_pull_status","广告即将展示")
                    .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("op_ad_pull_mode", isRealTimePull ? "实时拉取" : "预拉取")
                    .putString("op_ad_real_time_pull_reason", isRealTimePull ? realTimePullReason : null)
                    .putInt("op_ad_plat", mBestParallelBean.getAdPlat())
                    .putString("op_ad_id", mBestParallelBean.getAdId())
                    .putString("op_tag", mTag)
                    .putString("op_strategy_type", mTy)
                    .putInt("op_ad_price", mBestParallelBean.getPrice())
                    .putLong("op_ad_diff_load_time", getAdDiffLoadTime())
                    .putLong("op_ad_diff_success_time", getAdDiffSuccessTime())
                    .send("op_ad_event_show");

            return bestParallelAd.showAd(activity);
        }
        return false;
    }

    @Override
    public boolean showAd(ViewGroup viewGroup) {
        // Always false: this class never shows a reward ad into a ViewGroup.
        return false;
    }

    @Override
    public boolean hasDestory() {
        return false;
    }

    @Override
    public void destroyAd(RewardAvd bestParallelAd) {
        // Only logs; the ad object is not released here.
        Log.d(TAG, "destroyAd: " + bestParallelAd);
    }

    @Override
    public long getShowTimeMillis() {
        return 0;
    }

    @Override
    public void setShowTimeMillis(long showTimeMillis) {

    }

    @Override
    public void setValidArea(boolean validArea) {

    }

    @Override
    public void renderAd(int adPosition) {

    }

    @Override
    public int getAdTypeValueForAd() {
        return 9;
    }

    @Override
    public void resetHasLoadedAd() {

    }

    @Override
    public void setRequestPath(int adPosition) {

    }

    @Override
    public boolean isLoadAdOver() {
        return false;
    }

    @Override
    public void postAdPrice(Context context, ParallelAdBean pullBean) {

    }
}
