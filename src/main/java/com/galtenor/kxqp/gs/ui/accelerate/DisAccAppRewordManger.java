/*
 * Makes the launch of one package wait on a rewarded video ad, then launches that app. The
 * constructor attaches a loading indicator to the host activity and registers the object as a
 * lifecycle observer. The activity's destroy event then releases the ad and clears the fields the
 * ad callbacks read. loadRewardVideo shows the indicator and loads the ad; the listener callbacks
 * dismiss the indicator, show the ad, and either call startNativeApp or offer a retry dialog. A
 * static flag shared by all instances tells other code whether an ad flow is still running.
 */
package com.galtenor.kxqp.gs.ui.accelerate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.launch.StartClient;
import com.galtenor.kxqp.gs.util.AppFilterManager;
import com.galtenor.kxqp.gs.util.DialogHelper;
import com.galtenor.kxqp.gs.util.LoadingStateManager;
import com.galtenor.kxqp.gs.util.PackageUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import com.android.app.util.log.AppLogger;

import com.zero.support.core.AppContext;

import appinfo.AppInfoRepository;

import startup.StartRequest;

// 处理禁用应用监听的内容

public class DisAccAppRewordManger implements LifecycleEventObserver {
    public String tag = "DisAccAppRewordManger";
    /**
     * Created anew on each loadRewardVideo call and set to null on destroy, which is why every
     * callback checks it for null before use.
     */
    public RewardVideoAd rewardVideo;
    /**
     * 奖励广告播放未完成
     */
    public static boolean loadingReward = false;
    /**
     * Set to null on destroy; the ad callbacks check it because they can still arrive after that.
     */
    public LoadingStateManager loadingHelper = LoadingStateManager.getInstance();
    public FragmentActivity activity;
    public String packageName;

    /**
     * The package name given here is what both the ad and the later launch use, and registering as
     * an observer is what lets ON_DESTROY clean up.
     */
    public DisAccAppRewordManger(FragmentActivity activity, String packageName) {
        this.activity = activity;
        loadingHelper.attach(this.activity);
        this.activity.getLifecycle().addObserver(this);
        this.packageName = packageName;
    }

    /**
     * 允许加速
     */
    public static boolean canAccelerate(String packageName) {
        // Returns true only when all five checks pass: the package is not reported as an
        // application package, is neither of the two fixed names, the filter manager reports it
        // online, and it is not flagged for ad filtering.
        boolean applicationPackage = PackageUtil.isApplicationPackage(packageName);
        boolean isVending = TextUtils.equals(packageName, "com.mibelor.android.vending");
        boolean isWv = TextUtils.equals(packageName, "com.exce.wv");
        boolean isOnline = AppFilterManager.getInstance().isOnline(AppContext.getApplication(), packageName);
        boolean isAdNeedFilter = AppFilterManager.getInstance().isAdNeedFilter(packageName);
        return !applicationPackage && !isVending && !isWv && isOnline && !isAdNeedFilter;
    }

    public static boolean isLoadingReward() {
        return loadingReward;
    }

    public static void clearLoadingReward() {
        loadingReward = false;
    }

    //加载奖励广告
    public void loadRewardVideo() {
        // Without an activity nothing is built and the flag is cleared at once, so no caller is
        // left waiting on a flow that will never finish.
        if (this.activity != null) {
            loadingReward = true;
            rewardVideo = new RewardVideoAd(this.activity, "start_native_app");
            rewardVideo.setPackageName(packageName);
            rewardVideo.setListener(new RewardVideoAd.RewardVideoListener() {
                // Retry path from the no-reward dialog: shows the indicator again and calls load
                // on the same ad object, so this same listener handles the second round.
                private void onStartClick(View view) {
                    if (rewardVideo != null) {
                        if (loadingHelper != null) {
                            //开启loading,等待广告加载
                            loadingHelper.showLoading("on_loading");
                        }
                        rewardVideo.load();
                    }
                }

                // Confirm path of the no-reward dialog; hands the click to the ad object together
                // with the activity.
                private void onDialogConfirm(View view) {
                    if (rewardVideo != null) {
                        rewardVideo.handleDialogClick(activity);
                    }
                }

                @Override
                public void onAdReady(String packageName) {
                    if (loadingHelper != null) {
                        loadingHelper.dismissLoading();
                    }
                    loadingReward = false;
                    startNativeApp();
                }

                @Override
                public void onAdError() {
                    loadingReward = false;
                    // 关闭loading
                    if (loadingHelper != null) {
                        loadingHelper.dismissLoading();
                    }
                }

                @Override
                public void onAdPlayed() {
                    if (loadingHelper != null) {
                        loadingHelper.dismissLoading();
                    }
                    if (rewardVideo != null) {
                        rewardVideo.show();
                    }
                }

                @Override
                public void onAdClosed() {
                    loadingReward = false;
                    if (loadingHelper != null)
                        loadingHelper.dismissLoading();
                }

                @Override
                public void onReward(boolean boo) {
                    AppLogger.d(tag, "激励视频播放完成, 获得奖励: " + boo);
                    loadingReward = false;
                    if (boo) {
                        startNativeApp();
                    } else {
                        DialogHelper.showNoRewardDialog(activity, packageName, this::onStartClick, this::onDialogConfirm);
                    }
                }
            });
            // Shown before load so the user sees progress until onAdReady, onAdError, onAdPlayed
            // or onAdClosed dismisses it.
            if (loadingHelper != null) {
                //开启loading,等待广告加载
                loadingHelper.showLoading("on_loading");
            }
            rewardVideo.load();
        } else {
            loadingReward = false;
            AppLogger.e(tag, "Context is not FragmentActivity, cannot initialize reward video");
        }
    }

    public void startNativeApp() {
        // After destroy packageName is null, so a late callback reaching here does nothing; it
        // also returns silently when the repository has no entry for the package.
        if (!TextUtils.isEmpty(packageName) && activity != null) {
            clearLoadingReward();
            GaltenorAppInfo appInfo = AppInfoRepository.getInstance(activity).getAppInfo(packageName);
            if (appInfo != null) {
                Context context = activity;
                ToastUtil.showToast(context, context.getString(R.string.game_starting));
                // The view model is scoped to the activity, so repeat launches from the same
                // activity reuse one instance, and init is called with the activity each time.
                LaunchViewModel launchViewModel = androidx.lifecycle.ViewModelProviders.of(activity).get(LaunchViewModel.class);
                launchViewModel.init(activity);
                StartRequest.StartRequestBuilder request = new StartRequest.StartRequestBuilder.Builder()
                        .setAppInfo(appInfo)
                        .setViewModel(launchViewModel)
                        .setType(0)
                        .build();
                StartClient.getInstance(activity).start(request);
            }
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Only ON_DESTROY is handled: the shared flag is cleared, the indicator closed, the ad
        // released and the fields nulled so pending callbacks become no-ops; the activity field
        // itself is kept.
        if (event == Lifecycle.Event.ON_DESTROY) {
            loadingReward = false;
            if (loadingHelper != null) {
                loadingHelper.dismissLoading();
            }
            if (rewardVideo != null) {
                rewardVideo.release();
            }
            rewardVideo = null;
            loadingHelper = null;
            packageName = null;
        }
    }
}
