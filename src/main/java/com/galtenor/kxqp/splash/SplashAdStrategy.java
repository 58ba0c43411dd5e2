/*
 * Adapts a generic parallel ad strategy to splash ads. The base class passes each candidate ad as
 * a plain Object, and this class casts it to SplashAvd to load, show, rebind and destroy it.
 * Loading goes through applySplashAd: it refreshes the shake configuration, schedules the
 * manual-control map with it, tags the ad with its ParallelAdBean under "ad_info_key", and
 * forwards the ad's callbacks to the caller's. showAd reports an analytics event for the chosen
 * best ad and then draws it. Strategy hooks that have no splash behaviour are empty or return
 * fixed values.
 */
package com.galtenor.kxqp.splash;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.galtenor.kxqp.analytics.BiReporter;
import com.android.app.content.ads.AdControlManager;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.old_parallel.AdParallelStrategy;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.LogUtil;

import java.util.List;
import java.util.Map;

public class SplashAdStrategy extends AdParallelStrategy {

    /**
     * Shake configuration keyed by integer. It is reloaded from AdConfig on every applySplashAd
     * call before being passed to scheduling.
     */
    private Map<Integer, List<ShakeBean>> shakeBeanMap;

    @Override
    protected void applyAvd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map manualControl,
                            Object avd, ParallelAdBean bean) {
        // Every ad handed in here must be a SplashAvd; any other type fails the cast with
        // ClassCastException.
        applySplashAd(context, callBack, container, manualControl, (SplashAvd) avd, bean);
    }

    @Override
    public void destroyAd(Object avd) {
        destroySplashAd((SplashAvd) avd);
    }

    @Override
    protected Object getValueFromInfoMap(Object keyValue) {
        // Returns the ParallelAdBean that applySplashAd stored on this ad under "ad_info_key".
        return getInfoMapValue((SplashAvd) keyValue);
    }

    @Override
    public void renderAd(int width) {
    }

    @Override
    public boolean showAd2(Activity activity) {
        // Always false; a splash ad is shown only through showAd(ViewGroup).
        return false;
    }

    @Override
    public void updateContext(Activity context) {
        Log.d("SplashAdParallel", "updateContext: " + context + ", " + bestParallelAd);
        // Rebinds the selected ad to the given Activity. Nothing happens when no best ad is set.
        if (bestParallelAd != null) {
            ((SplashAvd) bestParallelAd).setContext(context);
        }
    }

    @Override
    public boolean showAd(ViewGroup container) {
        LogUtil.d("SplashAdParallel", "showSplash: " + container + ", " + bestParallelAd);
        try {
            if (bestParallelAd != null) {
                // The show event goes out before the ad is drawn. It carries position and type
                // names from AdControlManager, one of two start-mode labels chosen by
                // SplashManager.isCodeLaunch(), the foreground state, the winning bean's platform
                // and id, and the load and success timings.
                BiReporter.newInstance()
                        .putString("op_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                        .putString("op_ad_type_new", AdControlManager.instance.getAdTypeName(getAdTypeValue()))
                        .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("op_ad_pull_status", "广告即将展示")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putInt("op_ad_plat", mBestParallelBean.getAdPlat()).putString("op_ad_id", mBestParallelBean.getAdId())
                        .putLong("op_ad_diff_load_time", getAdDiffLoadTime())
                        .putLong("op_ad_diff_success_time", getAdDiffSuccessTime())
                        .send("op_ad_event_show");
                ((SplashAvd) bestParallelAd).showAd(container);
                // Returns false when the winning bean's platform code is 50 and true for any other
                // code. For example, platform 50 gives false and platform 3 gives true.
                return mBestParallelBean == null || mBestParallelBean.getAdPlat() != 50;
            }
        } catch (Exception e) {
            // Any exception from reporting or showing is swallowed, so the caller gets false, the
            // same as when no best ad exists.
            e.printStackTrace();
        }
        return false;
    }

    protected Object getInfoMapValue(SplashAvd avd) {
        return avd.getValueFromInfoMap("ad_info_key");
    }

    @Override
    public String getAdTypeName() {
        return "<开屏>";
    }

    @Override
    protected int getAdTypeValue() {
        // Same constant 4 as getAdTypeValueForAd. showAd passes it to
        // AdControlManager.getAdTypeName for the report.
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
    protected String getAdType2() {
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
    public void postAdPrice(Context applicationContext, ParallelAdBean bean) {

    }

    protected void applySplashAd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> manualControl,
                                 SplashAvd avd, ParallelAdBean bean) {
        // Reloaded on every call, so shake settings changed between loads take effect on the next
        // load.
        shakeBeanMap = AdConfig.getShakeBeanMap(context);
        // Runs before avd.applySplashAd, which then receives the same manualControl map.
        AdConfig.scheduleSplashAdMapWithShakeBean(bean, adPosition, shakeBeanMap, manualControl);
        // Stores the bean so that getInfoMapValue can later return it for this ad.
        avd.putInfoMap("ad_info_key", bean);
        avd.applySplashAd(context, new AvdSplashCallBackImp() {
            @Override
            public void onAdDismissed() {
                // A dismissal without a tag is forwarded as tag 0.
                onAdDismissed(0);
            }

            @Override
            public void onAdDismissed(int tag) {
                // A null callBack is allowed; dismissal and handle events are then dropped.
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
        // Splash statistics are routed to the SplashManager singleton together with the load flag.
        SplashManager.getInstance().handleSplashStatistic(context, resultType, adInfoMap, adPlatform, load);
    }

    public void destroySplashAd(SplashAvd avd) {
        Log.d("SplashAdParallel", "destroyAd: " + avd);
        // A null ad is tolerated, so destroyAd can be called when no ad was created.
        if (avd != null) {
            avd.destory();
        }
    }
}
