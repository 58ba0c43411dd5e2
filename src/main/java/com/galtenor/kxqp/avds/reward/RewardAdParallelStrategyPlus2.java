/*
 * Applies the second-generation parallel strategy to reward video ads. Each candidate RewardAvd
 * gets its ParallelAdBean attached before it loads through the shared callback. Statistic events
 * are forwarded to a RewardStatistic tagged with this strategy's tag, type and entry name. showAd2
 * reports a BI show event and then displays the best ad in an Activity. The view, timing and
 * context hooks of the base contract return fixed values or do nothing.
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
import com.galtenor.kxqp.avds.old_parallel.plus2.AdParallelStrategyPlus2;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.splash.SplashManager;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.Map;

/**
 * 激励视频的并行策略
 */
public class RewardAdParallelStrategyPlus2 extends AdParallelStrategyPlus2<RewardAvd> {

    /**
     * Created once in the constructor and used for every statistic event this strategy forwards.
     */
    private final RewardStatistic rewardStatistic;

    public RewardAdParallelStrategyPlus2() {
        // Sets the inherited TAG field, so this class's log lines are labelled with its own name.
        TAG = "RewardAdParallelStrategyPlus2";
        rewardStatistic = new RewardStatistic();
    }

    @Override
    protected void applyAvd(Context context, AvdParallelCallBack avdParallelCallBack, ViewGroup viewGroup, Map<String, Object> headers, RewardAvd avd, ParallelAdBean nextBean) {
        // The bean goes into the ad's info map under "ad_info_key" before loading starts, so it is
        // already attached when the ad reports back.
        avd.putInfoMap("ad_info_key", nextBean);
        avd.applyReward(context, avdParallelCallBack, headers);
    }


    @Override
    public void updateContext(Activity activity) {

    }

    @Override
    public void handleParallelAdStatistic(Context context, int event, Map<String, Object> params, int idx, boolean res) {
        Log.d(TAG, "handleParallelAdStatistic: action = " + event + ", splashPosition = " + idx);
        // 1004: load success event
        long diffLoadTime = event == 1004 ? getAdDiffLoadTime() : 0;
        rewardStatistic.postAdStatistic(context, event, params, idx, res, mTag, mTy, mEntryName, diffLoadTime);
    }



    @Override
    protected String getAdType() {
        return "reward";
    }

    @Override
    public String getAdTypeName() {
        return "<激励视频>";
    }

    @Override
    public int getAdTypeValue() {
        // Code 9 stands for reward ads; getAdTypeValueForAd returns the same value, and showAd2
        // looks up the type name from this one, so keep them equal.
        return 9;
    }

    @Override
    public boolean showAd2(Activity activity) {
        Log.d(TAG, "showAd2: " + bestParallelAd);
        // If no best ad has been chosen, nothing is sent and false is returned.
        if (bestParallelAd != null) {
            // Reporting happens before showAd, so a show attempt is logged even when it fails. The
            // real-time pull reason is sent only for real-time pulls, and null otherwise.
            BiReporter.newInstance()
                    .putString("op_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                    .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(getAdTypeValue()))
                    .putString("op_entry_name", mEntryName)
                    .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .putString("op_ad_pull_status","广告即将展示")
                    .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("op_ad_pull_mode", isRealTimePull ? "实时拉取" : "预拉取")
                    .putString("op_ad_real_time_pull_reason", isRealTimePull ? realTimePullReason : null)
                    .putInt("op_ad_plat", mBestParallelAdBean.getAdPlat())
                    .putString("op_ad_id", mBestParallelAdBean.getAdId())
                    .putString("op_tag", mTag)
                    .putString("op_strategy_type", mTy)
                    .putInt("op_ad_price", mBestParallelAdBean.getPrice())
                    .putLong("op_ad_diff_load_time", getAdDiffLoadTime())
                    .putLong("op_ad_diff_success_time", getAdDiffSuccessTime())
                    .send("op_ad_event_show");

            return bestParallelAd.showAd(activity);
        }
        return false;
    }

    @Override
    public RewardAvd getBestParellelAd() {
        // Returns the ad field directly, which may be null until a best ad has been picked.
        return bestParallelAd;
    }

    @Override
    public boolean showAd(ViewGroup viewGroup) {
        // Reward ads in this class are shown only through showAd2, so this always returns false.
        return false;
    }

    @Override
    public boolean hasDestory() {
        return false;
    }

    @Override
    public void destroyAd(RewardAvd bestParallelAd) {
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
