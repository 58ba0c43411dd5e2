/*
 * Splash-ad specialization of AdParallelStrategyPlus3. Each candidate ad is handled as a SplashAvd
 * after a cast from Object, and the class loads, shows, rebinds and destroys it. The constructor
 * records the log tag and loads the shake configuration a single time. applySplashAd uses that
 * configuration to schedule the manual-control map, attaches the ParallelAdBean, and relays the
 * ad's callbacks to the caller's. showAd uploads a splash-show statistic and an analytics event
 * for the winning ad, then draws it into the container.
 */
package com.galtenor.kxqp.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.analytics.BiReporter;
import com.android.app.content.ads.AdControlManager;
import com.galtenor.kxqp.avds.AdStatisticUtil;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.old_parallel.plus2.AdParallelStrategyPlus3;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;

import java.util.List;
import java.util.Map;

public class SplashAdStrategyPlus3 extends AdParallelStrategyPlus3 {

    /**
     * Filled once by the constructor; every applySplashAd call on this instance reads the same
     * map.
     */
    private Map<Integer, List<ShakeBean>> shakeBeanMap;

    @Override
    public void applyAvd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map manualControl,
                         Object avd, ParallelAdBean bean) {
        // Only SplashAvd instances are accepted; any other type throws ClassCastException at the
        // cast.
        applySplashAd(context, callBack, container, manualControl, (SplashAvd) avd, bean);
    }

    @Override
    public void destroyAd(Object avd) {
        destroySplashAd((SplashAvd) avd);
    }

    @Override
    public Object getBestParellelAd() {
        // Returns the selected ad cast to SplashAvd through getBestSplashAd, or null when none is
        // selected.
        return getBestSplashAd();
    }

    @Override
    public void renderAd(int width) {
    }

    @Override
    public boolean showAd2(Activity activity) {
        return false;
    }

    public SplashAdStrategyPlus3() {
        // Replaces the inherited TAG value with this strategy's name.
        TAG = "SplashAdParallelPlus3";
        // Loads the shake map with the application context from DataInfo, so it is ready before
        // any ad is applied.
        shakeBeanMap = AdConfig.getShakeBeanMap(DataInfo.getApplicationContext());
    }

    public SplashAvd getBestSplashAd() {
        return (SplashAvd) bestParallelAd;
    }

    @Override
    public void updateContext(Activity context) {
        log("updateContext: " + context + ", " + bestParallelAd);
        // Rebinds the best ad to the supplied Activity; nothing happens without a best ad.
        if (bestParallelAd != null) {
            ((SplashAvd) bestParallelAd).setContext(context);
        }
    }

    @Override
    public void postAdPrice(Context applicationContext, ParallelAdBean bean) {
        // Only writes a log line; no price is sent.
        log("postAdPrice: " + bean);
    }

    @Override
    public boolean showAd(ViewGroup container) {
        log("showSplash: " + container + ", " + bestParallelAd);
        try {
            if (bestParallelAd != null) {
                // First uploads the splash-show statistic, using the application context of the
                // ad's stored context. A failure is caught below and produces a false return.
                AdStatisticUtil.INSTANCE.uploadSplashShow(((SplashAvd) bestParallelAd).context.getApplicationContext());
                // On top of position, type, start mode, foreground state, platform, id and
                // timings, the event records the winning bean's price, mTag and the strategy type
                // mTy.
                BiReporter.newInstance()
                        .putString("op_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                        .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(getAdTypeValue()))
                        .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("op_ad_pull_status", "广告即将展示")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putInt("op_ad_plat", mBestParallelAdBean.getAdPlat()).putString("op_ad_id", mBestParallelAdBean.getAdId())
                        .putString("op_ad_price", mBestParallelAdBean.getPrice()).putString("op_tag", mTag)
                        .putString("op_strategy_type", mTy)
                        .putLong("op_ad_diff_load_time", getAdDiffLoadTime())
                        .putLong("op_ad_diff_success_time", getAdDiffSuccessTime())
                        .send("op_ad_event_show");
                ((SplashAvd) bestParallelAd).showAd(container);
                // Returns false only for platform code 50, e.g. 50 gives false and 12 gives true.
                return mBestParallelAdBean == null || mBestParallelAdBean.getAdPlat() != 50;
            }
        } catch (Exception e) {
            // Swallowed exceptions mean any failure while reporting or showing is reported to the
            // caller as false.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getAdTypeName() {
        return "<开屏>";
    }

    @Override
    public int getAdTypeValue() {
        // Code 4, the same value getAdTypeValueForAd returns; showAd turns it into a type name
        // through AdControlManager.
        return 4;
    }

    @Override
    public int getAdTypeValueForAd() {
        return 4;
    }

    @Override
    public boolean isLoadAdOver() {
        return false;
    }

    @Override
    public boolean hasDestory() {
        return false;
    }

    @Override
    public void resetHasLoadedAd() {
    }

    @Override
    public void setRequestPath(int requestPath) {
    }

    @Override
    protected String getAdType() {
        return "splash";
    }

    @Override
    public void setValidArea(boolean isValidArea) {
    }

    @Override
    public long getShowTimeMillis() {
        return 0;
    }

    @Override
    public void setShowTimeMillis(long time) {

    }

    @Override
    public void setRealTimePull(boolean isRealTimePull) {

    }

    @Override
    public void setRealTimePullReason(String reason) {

    }

    public void applySplashAd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> manualControl,
                              SplashAvd avd, ParallelAdBean bean) {
        // Scheduling uses the constructor-loaded map and runs before the same manualControl map
        // reaches avd.applySplashAd.
        AdConfig.scheduleSplashAdMapWithShakeBean(bean, adPosition, shakeBeanMap, manualControl);
        log("applyAvd: adMap=" + manualControl);
        // The bean is saved on the ad under "ad_info_key" so it travels with the ad.
        avd.putInfoMap("ad_info_key", bean);
        avd.applySplashAd(context, new AvdSplashCallBackImp() {
            @Override
            public void onAdDismissed() {
                // A dismissal without a tag becomes tag 0.
                onAdDismissed(0);
            }

            @Override
            public void onAdDismissed(int tag) {
                // The base callback processes the dismissal first, and then the caller is
                // notified.
                super.onAdDismissed(tag);
                // A null callBack is tolerated; events are simply not forwarded.
                if (callBack != null) {
                    callBack.onAdDismissed(tag);
                }
            }

            @Override
            public void onAdHandle(int parallelStatistic, Map<String, Object> adInfoMap) {
                if (callBack != null) {
                    callBack.onAdHandle(parallelStatistic, adInfoMap);
                }
            }
        }, container, manualControl);
    }

    @Override
    public void handleParallelAdStatistic(
            Context context, int resultType, Map adInfoMap, int adPlatform, boolean load) {
        // Load and show statistics are forwarded to the SplashManager singleton.
        SplashManager.getInstance().handleSplashStatistic(context, resultType, adInfoMap, adPlatform, load);
    }

    public void destroySplashAd(SplashAvd avd) {
        log("destroyAd: " + avd);
        // A null ad is skipped, so destroyAd works even when nothing was loaded.
        if (avd != null) {
            avd.destory();
        }
    }
}
