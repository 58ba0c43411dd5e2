/*
 * Requests and shows rewarded ads for other modules. applyAd obtains the platform-31 factory
 * through AdManager with dynamic loading, calls getAD(8) and casts the result to RewardAvd, then
 * starts the request with the caller's position id. Each SDK callback is relayed to the caller's
 * RewardCallBackToOtherModule after the SDK parameter object is converted into the other module's
 * info bean. Failures go through the same callback: onErrorOther when no factory is available, and
 * onAdClose with fallback info when anything throws. The manager is a lazily created singleton
 * that keeps only the application context.
 */
package com.android.admodule.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.RewardAvd;
import com.galtenor.kxqp.avds.RewardCallBack;
import com.galtenor.kxqp.avds.RewardCallBack.RewardCallBackPrams;

import io.github.prototypez.service.adModule.bean.RewardAdParams;
import io.github.prototypez.service.adModule.bean.RewardCallBackToOtherModule;

public class RewardAdManager {

    private Context mContext;
    private static volatile RewardAdManager instance;

    private RewardAdManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance and later contexts are ignored; only the
     * application context is stored, so a passed Activity is not retained.
     */
    public static RewardAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RewardAdManager.class) {
                if (instance == null) {
                    instance = new RewardAdManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * 转化为其他模块可以使用的实体类
     */
    public RewardCallBackToOtherModule.RewardCallBackPramsToOtherModuleInfo newRewardCallBackPramsToOtherModuleInfo(RewardCallBack.RewardCallBackPrams rewardCallBackPrams) {
        RewardCallBackToOtherModule.RewardCallBackPramsToOtherModuleInfo rewardCallBackPramsToOtherModuleInfo = new RewardCallBackToOtherModule.RewardCallBackPramsToOtherModuleInfo();
        if (rewardCallBackPrams != null) {
            rewardCallBackPramsToOtherModuleInfo.setPositionId(rewardCallBackPrams.getPositionId());
            rewardCallBackPramsToOtherModuleInfo.setAdPlatId(rewardCallBackPrams.getAdPlatId());
            rewardCallBackPramsToOtherModuleInfo.setRewaedAdId(rewardCallBackPrams.getRewaedAdId());
            rewardCallBackPramsToOtherModuleInfo.setRewardVerify(rewardCallBackPrams.isRewardVerify());
        }
        return rewardCallBackPramsToOtherModuleInfo;
    }

    /**
     * @param activity                  激励广告展示所需的activity
     * @param rewardAdParams            激励广告的参数
     * @param rewardCallBackToOtherModule 激励广告请求事件回调
     */
    public void applyAd(Activity activity, RewardAdParams rewardAdParams, final RewardCallBackToOtherModule rewardCallBackToOtherModule) {
        Log.d("RewardAdManager", "applyAd: enter rewardAdParams:" + rewardAdParams + " rewardCallBackToOtherModule:" + rewardCallBackToOtherModule);

        try {
            int rewardPlatform = 31;
            Log.d("RewardAdManager", "applyAd: rewardPlatform =  rewardPlatform+rewardAdParams:" + rewardAdParams + " rewardCallBackToOtherModule:" + rewardCallBackToOtherModule);
            // The activity itself is passed as the context, so the factory's getInstance and
            // initSdk receive it; AdManager takes the application context only for the asset step.
            AvdsFactory adsFactory = AdManager.getInstance().getAvdsFactory(activity, rewardPlatform, "YOUR_APP_ID", true);
            Log.d("RewardAdManager", "applyAd: adsFactory = " + adsFactory);
            // Without a factory no ad can be requested, so the caller gets onErrorOther only and
            // startRequest is not sent.
            if (adsFactory == null) {
                Log.d("RewardAdManager", "applyAd: adsFactory = null rewardAdParams:" + rewardAdParams + " rewardCallBackToOtherModule:" + rewardCallBackToOtherModule);
                if (rewardCallBackToOtherModule != null) {
                    rewardCallBackToOtherModule.onErrorOther();
                }

                return;
            }
            RewardAvd awardAd = (RewardAvd) adsFactory.getAD(8);
            Log.d("RewardAdManager", "applyAd: awardAd = " + awardAd);
            // Each override logs the event and forwards it with converted params, null-checking
            // the caller's callback every time; errorMsg and errorCode from onError are passed
            // through unchanged.
            RewardCallBack rewardCallBack = new RewardCallBack() {
                @Override
                public void onComplete(RewardCallBackPrams rewardCallBackPrams) {
                    Log.d("RewardAdManager", "onComplete: rewardCallBackPrams" + rewardCallBackPrams);
                    if (rewardCallBackToOtherModule != null) {
                        rewardCallBackToOtherModule.onComplete(newRewardCallBackPramsToOtherModuleInfo(rewardCallBackPrams));
                    }
                }

                @Override
                public void onAdClose(RewardCallBackPrams rewardCallBackPrams) {
                    Log.d("RewardAdManager", "onAdClose:  rewardCallBackPrams:" + rewardCallBackPrams);
                    if (rewardCallBackToOtherModule != null) {
                        rewardCallBackToOtherModule.onAdClose(newRewardCallBackPramsToOtherModuleInfo(rewardCallBackPrams));
                    }
                }

                @Override
                public void onAdShow(RewardCallBackPrams rewardCallBackPrams) {
                    Log.d("RewardAdManager", "onAdShow:  rewardCallBackPrams:" + rewardCallBackPrams);
                    if (rewardCallBackToOtherModule != null) {
                        rewardCallBackToOtherModule.onAdShow(newRewardCallBackPramsToOtherModuleInfo(rewardCallBackPrams));
                    }
                }

                @Override
                public void onAdLoaded(RewardCallBackPrams rewardCallBackPrams) {
                    Log.d("RewardAdManager", "callback:  rewardCallBackPrams:" + rewardCallBackPrams);
                    if (rewardCallBackToOtherModule != null) {
                        rewardCallBackToOtherModule.onAdLoaded(newRewardCallBackPramsToOtherModuleInfo(rewardCallBackPrams));
                    }
                }

                @Override
                public void onAdclick(RewardCallBackPrams rewardCallBackPrams) {
                    Log.d("RewardAdManager", "onAdclick:  rewardCallBackPrams:" + rewardCallBackPrams);

                    if (rewardCallBackToOtherModule != null) {
                        rewardCallBackToOtherModule.onAdclick(newRewardCallBackPramsToOtherModuleInfo(rewardCallBackPrams));
                    }
                }

                @Override
                public void onError(RewardCallBackPrams rewardCallBackPrams, String errorMsg, int errorCode) {
                    Log.d("RewardAdManager", "onError:  rewardCallBackPrams:" + rewardCallBackPrams);

                    if (rewardCallBackToOtherModule != null) {
                        rewardCallBackToOtherModule.onError(newRewardCallBackPramsToOtherModuleInfo(rewardCallBackPrams), errorMsg, errorCode);
                    }
                }

                @Override
                public void onVideoError(RewardCallBackPrams rewardCallBackPrams) {
                    Log.d("RewardAdManager", "onVideoError:  rewardCallBackPrams:" + rewardCallBackPrams);

                    if (rewardCallBackToOtherModule != null) {
                        rewardCallBackToOtherModule.onVideoError(newRewardCallBackPramsToOtherModuleInfo(rewardCallBackPrams));
                    }
                }
            };

            // Only the position id from rewardAdParams is forwarded to the SDK request.
            final RewardAvd.Prams prams = new RewardAvd.Prams().setPositionId(rewardAdParams.getPositionId());
            awardAd.applyReward(activity, prams, rewardCallBack);

            // Runs only after applyReward returned without throwing.
            if (rewardCallBackToOtherModule != null) {
                rewardCallBackToOtherModule.startRequest(null);
            }
        } catch (Exception e) {
            Log.d("RewardAdManager", "applyAd fail" + " e: " + e.getMessage());
            e.printStackTrace();
            //处理各种异常都回调
            if (rewardCallBackToOtherModule != null) {
                //默认是TT
                final RewardCallBackToOtherModule.RewardCallBackPramsToOtherModuleInfo rewardCallBackPramsToOtherModuleInfo = new RewardCallBackToOtherModule.RewardCallBackPramsToOtherModuleInfo(rewardAdParams.getPositionId(), "YOUR_REWARD_AD_ID", 31);
                // The fallback info combines the request's position id, a fixed reward ad id and
                // platform 31, which matches the platform requested above, and it is sent as a
                // close event rather than as an error.
                rewardCallBackToOtherModule.onAdClose(rewardCallBackPramsToOtherModuleInfo);
            }
        }
    }
}
