/*
 * Configures native banner ads on top of AdParallelStrategy's parallel loading. For each candidate
 * ad, applyAvd tags it with its ParallelAdBean, builds a BannerCallBack with that ad's shake
 * settings, and hands both to the ad. showAd reports a show event and displays the best ad;
 * renderAd renders it, with an expected width when the ad supports that. Most of the other
 * overrides are no-ops or return fixed values.
 */
package com.galtenor.kxqp.avds.banner;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.ads.AdControlManager;
import com.galtenor.kxqp.analytics.BiReporter;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.NativeAvd;
import com.galtenor.kxqp.avds.NativeAvdChild;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.old_parallel.AdParallelStrategy;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.splash.SplashManager;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;

import java.util.List;
import java.util.Map;

/**
 * 原生广告配置策略
 */
public class NativeAdAdParallelStrategy extends AdParallelStrategy<NativeAvd> {
    /**
     * Loaded once from AdConfig in the constructor and shared by every BannerCallBack this
     * strategy creates.
     */
    private final Map<Integer, List<ShakeBean>> mShakeBeanMap;

    /**
     * Passed to each BannerCallBack so its handler can check whether its own ad is still the best
     * one.
     */
    private BannerAdManager mBannerAdManager;

    public NativeAdAdParallelStrategy(Context context, BannerAdManager bannerAdManager) {
        mShakeBeanMap = AdConfig.getShakeBeanMap(context);
        this.mBannerAdManager = bannerAdManager;
    }

    @Override
    public void postAdPrice(Context context, ParallelAdBean parallelAdBean) {

    }

    @Override
    public boolean isLoadAdOver() {
        return false;
    }

    @Override
    public void setShowTimeMillis(long showTimeMillis) {

    }

    @Override
    public long getShowTimeMillis() {
        return 0;
    }

    @Override
    public void resetHasLoadedAd() {

    }

    /**
     * Returns false and reports nothing when no best ad is set. rootView is only logged; the ad
     * shows itself through bestParallelAd.showAd().
     */
    @Override
    public boolean showAd(ViewGroup rootView) {
        log("showAd: " + rootView);
        if (bestParallelAd != null) {
            BiReporter.newInstance()
                    .putString("op_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                    .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(getAdTypeValue()))
                    .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .putString("op_ad_pull_status", "广告即将展示")
                    .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("op_ad_pull_mode", isRealTimePull ? "实时拉取" : "预拉取")
                    .putString("op_ad_real_time_pull_reason", isRealTimePull ? realTimePullReason : null)
                    .putInt("op_ad_plat", mBestParallelBean.getAdPlat())
                    .putString("op_ad_id", mBestParallelBean.getAdId())
                    .putInt("op_ad_price", mBestParallelBean.getPrice())
                    .putString("op_tag", mTag)
                    .putString("op_strategy_type", mTy)
                    .putLong("op_ad_diff_load_time", getAdDiffLoadTime())
                    .putLong("op_ad_diff_success_time", getAdDiffSuccessTime())
                    .send("op_ad_event_show");
            bestParallelAd.showAd();
            return true;
        }
        return false;
    }

    @Override
    protected int getAdTypeValue() {
        // Fixed ad type value, resolved to a name for the op_ad_type_new field in showAd's report.
        return 4;
    }

    @Override
    public int getAdTypeValueForAd() {
        return 1;
    }

    @Override
    protected String getAdType2() {
        return "splash";
    }

    @Override
    public String getAdTypeName() {
        return "<Banner>";
    }

    @Override
    public boolean hasDestory() {
        return false;
    }

    /**
     * 将onResume转发给当前最佳的原生广告
     */
    public void onResume() {
        log("onResume: ");
        // Only NativeAvdChild ads receive onResume; the instanceof test is also false for null.
        if (bestParallelAd != null && bestParallelAd instanceof NativeAvdChild) {
            ((NativeAvdChild) bestParallelAd).onResume();
        }
    }

    @Override
    public void destroyAd(NativeAvd avd) {
        log("destroyAd: " + avd);
        if (avd != null) {
            avd.destroy();
        }
    }

    @Override
    public void updateContext(Activity activity) {

    }


    @Override
    public boolean showAd2(Activity activity) {
        return false;
    }

    @Override
    protected Object getValueFromInfoMap(NativeAvd obj) {
        // Reads back the ParallelAdBean that applyAvd stored under this same key, so the two keys
        // must stay equal.
        return obj.getValueFromInfoMap("ad_info_key");
    }

    @Override
    protected void applyAvd(Context context, AvdParallelCallBack adParallelCallBack,
                            ViewGroup topContainer, Map<String, Object> showRequest, NativeAvd avd, ParallelAdBean parallelAdBean) {
        // Stored before the ad is applied, so the bean can be looked up from the ad afterwards.
        avd.putInfoMap("ad_info_key", parallelAdBean);
        // Ad position 3 gives layout type 1, with no title texts and no title background; every
        // other position gives 0.
        BannerCallBack bannerCallBack = new BannerCallBack(context,
                adPosition == 3 ? 1 : 0, adParallelCallBack, avd, parallelAdBean, mBannerAdManager);
        // Runs before applyNativeAd, so the show_shake or shake_range entries are already in
        // showRequest and the callback's shake flag is set before any platform callback.
        bannerCallBack.scheduleBannerAdMapWithShakeBean(mShakeBeanMap, showRequest);
        avd.applyNativeAd(context, bannerCallBack, showRequest);
    }

    @Override
    public void setRequestPath(int requestPath) {

    }

    @Override
    public void handleParallelAdStatistic(Context context, int adType, Map<String, Object> infoMap, int cacheTime, boolean removeSplashCallback) {
        // Statistics are handled by SplashManager's splash statistics handler.
        SplashManager.getInstance().handleSplashStatistic(context, adType, infoMap, cacheTime, removeSplashCallback);
    }

    @Override
    public void renderAd(int expectWidth) {
        // An exception during rendering is caught and printed, so a render failure does not reach
        // the caller.
        try {
            if (bestParallelAd != null) {
                // Ads that support a layout type are rendered at the expected width; the others
                // ignore the width.
                if (bestParallelAd.supportLayoutType()) {
                    bestParallelAd.renderAd(expectWidth);
                } else {
                    bestParallelAd.renderAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setValidArea(boolean validArea) {

    }
}
