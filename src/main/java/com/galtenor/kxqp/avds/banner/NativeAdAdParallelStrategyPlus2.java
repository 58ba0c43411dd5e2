/*
 * Runs the banner slot's native ads through the inherited parallel loading strategy. applyAvd
 * wraps each candidate NativeAvd in a BannerCallBack that carries the shake layout map read once
 * in the constructor. showAd, renderAd and onResume then act on the inherited bestParallelAd.
 * Before calling the ad's own showAd, showAd sends an "op_ad_event_show" report built from the
 * inherited pull state and mBestParallelAdBean. Many of the remaining overrides are empty or
 * return fixed values, so their callers get false, 0 or nothing whatever the state.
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
import com.galtenor.kxqp.avds.old_parallel.plus2.AdParallelStrategyPlus2;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.splash.SplashManager;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;

import java.util.List;
import java.util.Map;

public class NativeAdAdParallelStrategyPlus2 extends AdParallelStrategyPlus2<NativeAvd> {
    /**
     * Read once per strategy instance; every BannerCallBack created in applyAvd receives this same
     * map.
     */
    private final Map<Integer, List<ShakeBean>> mShakeBeanMap;
    /**
     * Handed unchanged to each BannerCallBack built in applyAvd.
     */
    private final BannerAdManager mBannerAdManager;

    public NativeAdAdParallelStrategyPlus2(Context context, BannerAdManager bannerAdManager) {
        super();
        this.mBannerAdManager = bannerAdManager;
        // Set after super() so the inherited TAG field holds this class's name from here on.
        TAG = "NativeAdAdParallelStrategyPlus2";
        //收集摇一摇的随机列表
        mShakeBeanMap = AdConfig.getShakeBeanMap(context);

    }

    @Override
    public NativeAvd getBestParellelAd() {
        // Returns the inherited field as it stands, so it can be null; showAd, onResume and
        // renderAd all check for that before use.
        return bestParallelAd;
    }

    @Override
    public boolean showAd(ViewGroup viewGroup) {
        log("showAd: " + viewGroup);
        // With no best ad, nothing is reported and false is returned; otherwise the report is sent
        // first and the display call follows.
        if (bestParallelAd != null) {
            //广告展示的时候上报数据
            BiReporter.newInstance()
                    .putString("op_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                    .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(getAdTypeValue()))
                    .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")  //启动模式
                    .putString("op_ad_pull_status", "广告即将展示") //拉取状态
                    .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())  //当前app是前台还是后台
                    .putString("op_ad_pull_mode", isRealTimePull ? "实时拉取" : "预拉取")  //拉取模式
                    .putString("op_ad_real_time_pull_reason", isRealTimePull ? realTimePullReason : null)  //实时拉取原因
                    .putString("op_ad_plat", mBestParallelAdBean.getAdPlat()) //广告平台
                    .putString("op_ad_id", mBestParallelAdBean.getAdId()) //广告id
                    .putInt("op_ad_price", mBestParallelAdBean.getPrice()) //广告价格
                    .putString("op_tag", mTag) //广告标记
                    .putString("op_strategy_type", mTy) //策略type
                    .putLong("op_ad_diff_load_time", getAdDiffLoadTime()) //广告拉取时长
                    .putLong("op_ad_diff_success_time", getAdDiffSuccessTime()) //广告拉取成功的时长
                    .send("op_ad_event_show");
            // True is returned once showAd has been called, whatever that call does.
            bestParallelAd.showAd();
            return true;
        }
        return false;
    }


    public void onResume() {
        log("onResume: ");
        // Only NativeAvdChild instances get the resume call; other NativeAvd types are left
        // untouched.
        if (bestParallelAd != null && bestParallelAd instanceof NativeAvdChild) {
            ((NativeAvdChild) bestParallelAd).onResume();
        }
    }

    @Override
    public void destroyAd(NativeAvd nativeAd) {
        log("destroyAd: " + nativeAd);
        // A null ad is ignored instead of throwing.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    protected String getAdType() {
        return "splash";
    }

    @Override
    public String getAdTypeName() {
        return "<Banner>";
    }

    @Override
    public int getAdTypeValue() {
        // This value is passed to AdControlManager.getAdTypeName in the showAd report;
        // getAdTypeValueForAd below returns a different code.
        return 4;
    }

    @Override
    public int getAdTypeValueForAd() {
        return 1;
    }

    @Override
    protected void applyAvd(Context context, AvdParallelCallBack avdParallelCallBack, ViewGroup adContainer,
                            Map<String, Object> params, NativeAvd nativeAvd, ParallelAdBean parallelAdBean) {
        // Attaches the winning-candidate bean to the ad under "ad_info_key", so the ad's info map
        // carries its own config.
        nativeAvd.putInfoMap("ad_info_key", parallelAdBean);
        boolean isBigBanner = false;
        // Only position 3 counts as a big banner; for example adPosition 3 gives BannerCallBack a
        // 1, and any other position gives 0.
        if (adPosition == 3) {
            isBigBanner = true;
        }
        BannerCallBack bannerCallBack = new BannerCallBack(context, isBigBanner ? 1 : 0, avdParallelCallBack,
                nativeAvd, parallelAdBean, mBannerAdManager);
        //随机展示布局参数集合
        bannerCallBack.scheduleBannerAdMapWithShakeBean(mShakeBeanMap, params);
        // The callback is scheduled with the same params map before applyNativeAd receives it.
        nativeAvd.applyNativeAd(context, bannerCallBack, params);
    }

    @Override
    public void handleParallelAdStatistic(Context context, int adPosition, Map<String, Object> infoMap, int index, boolean isBack) {
        // Banner statistics go through the same SplashManager handler as splash ads, with all
        // arguments passed through.
        SplashManager.getInstance().handleSplashStatistic(context, adPosition, infoMap, index, isBack);
    }

    @Override
    public void renderAd(int adWidth) {
        try {
            if (bestParallelAd != null) {
                // The width is passed only to ads that report supportLayoutType; any exception
                // while rendering is printed and swallowed, so the caller never sees it.
                if (bestParallelAd.supportLayoutType()) {
                    bestParallelAd.renderAd(adWidth);
                } else {
                    bestParallelAd.renderAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so this strategy posts no price.
     */
    @Override
    public void postAdPrice(Context context, ParallelAdBean parallelAdBean) {

    }

    @Override
    public boolean showAd2(Activity activity) {
        // Always false; showAd(ViewGroup) is the path that actually displays.
        return false;
    }

    @Override
    public long getShowTimeMillis() {
        // Always 0, and setShowTimeMillis stores nothing, so a value set there is never returned.
        return 0L;
    }


    @Override
    public void setValidArea(boolean validArea) {

    }

    @Override
    public boolean hasDestory() {
        // Always false, even after destroyAd has run.
        return false;
    }


    @Override
    public void updateContext(Activity activity) {

    }

    @Override
    public void setRequestPath(int requestPath) {

    }


    @Override
    public boolean isLoadAdOver() {
        // Always false, whatever has been loaded.
        return false;
    }

    @Override
    public void setShowTimeMillis(long showTimeMillis) {

    }

    @Override
    public void resetHasLoadedAd() {

    }
}
