/*
 * Requests a rewarded ad from one fixed platform through the avds factory and passes every SDK
 * callback on to another module's callback. applyAd reads the app and video ad ids for that
 * platform from the server config through getAppId and getVideoAdId, which both read
 * AdConfigNet.getAdConfig. If no video id is configured, a built-in id is used instead. It then
 * gets a factory from AdManager, obtains a RewardAvd and starts the request. Each SDK callback
 * parameter is copied into the other module's info type by toOtherModuleInfo, and an exception
 * thrown while requesting is reported to the caller as onAdClose.
 */
package com.android.admodule.adfactory;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.admodule.bean.AdConfigBean;
import com.android.admodule.bean.AdConfigBean.AdIdSettingBean;
import com.android.admodule.bean.AdConfigBean.AdIdSettingBean.AdIdBean;
import com.android.admodule.bean.AdConfigBean.AdIdSettingBean.AdIdBean.VideoBean;
import com.android.admodule.bean.AdConfigBean.AdIdSettingBean.AppIdBean;
import com.android.admodule.config.AdConfigNet;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.RewardAvd;
import com.galtenor.kxqp.avds.RewardCallBack;
import com.galtenor.kxqp.avds.RewardCallBack.RewardCallBackPrams;

import io.github.prototypez.service.adModule.bean.RewardAdParams;
import io.github.prototypez.service.adModule.bean.RewardCallBackToOtherModule;
import io.github.prototypez.service.adModule.bean.RewardCallBackToOtherModule.RewardCallBackPramsToOtherModuleInfo;

import java.util.List;

public class RewardAdManager2 {

  /**
   * volatile so that the double-checked locking in getInstance never hands another thread a partly
   * constructed instance.
   */
  private static volatile RewardAdManager2 instance;
  /**
   * Only the application context is kept, so the singleton never holds on to an Activity.
   */
  private Context appContext;

  private RewardAdManager2(Context context) {
    appContext = context.getApplicationContext();
  }

  /**
   * The context passed on the first call creates the instance, and contexts passed on later calls
   * are ignored.
   */
  public static RewardAdManager2 getInstance(Context context) {
    if (instance == null) {
      synchronized (RewardAdManager2.class) {
        if (instance == null) {
          instance = new RewardAdManager2(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  /**
   * Always returns a new non-null object; a null input gives one with default field values.
   */
  public RewardCallBackPramsToOtherModuleInfo toOtherModuleInfo(RewardCallBackPrams rewardCallBackPrams) {
    RewardCallBackPramsToOtherModuleInfo rewardCallBackPramsToOtherModuleInfo = new RewardCallBackPramsToOtherModuleInfo();
    if (rewardCallBackPrams != null) {
      rewardCallBackPramsToOtherModuleInfo.setPositionId(rewardCallBackPrams.getPositionId());
      rewardCallBackPramsToOtherModuleInfo.setAdPlatId(rewardCallBackPrams.getAdPlatId());
      rewardCallBackPramsToOtherModuleInfo.setRewaedAdId(rewardCallBackPrams.getRewaedAdId());
      rewardCallBackPramsToOtherModuleInfo.setRewardVerify(rewardCallBackPrams.isRewardVerify());
    }
    return rewardCallBackPramsToOtherModuleInfo;
  }

  /**
   * 申请广告
   *
   * @param activity
   * @param rewardAdParams
   * @param rewardCallBackToOtherModule
   */
  public void applyAd(Activity activity,
      RewardAdParams rewardAdParams,
      final RewardCallBackToOtherModule rewardCallBackToOtherModule) {
    Log.d("RewardAdManager",
        "applyAd: enter rewardAdParams:" + rewardAdParams + " rewardCallBackToOtherModule:"
            + rewardCallBackToOtherModule);
    try {
      // The same platform id drives the config lookups, the factory choice and the error fallback
      // in the catch block.
      int rewardPlatform = 31;
      String DefaultRewardId = "946131157";
      Log.d("RewardAdManager", "applyAd: rewardPlatform =  rewardPlatform" + "+rewardAdParams:"
              + rewardAdParams + " rewardCallBackToOtherModule:"
              + rewardCallBackToOtherModule);
      // appId is only written to the log; neither the factory nor the request receives it.
      String appId = getAppId(activity, rewardPlatform, 0);
      String rewardId = getVideoAdId(activity, rewardPlatform, 0);
      Log.d("RewardAdManager", "applyAd: reward appid jrttAppId:" + appId
              + ", jrttRewardId = " + rewardId);
      // rewardId is empty when there is no stored config or no video entry for the platform, so
      // the built-in id is used.
      if (TextUtils.isEmpty(rewardId)) {
        rewardId = DefaultRewardId;
      }
      // getInstance() is evaluated for its side effect; initFactory is static
      AvdsFactory avdsFactory = AdManager.getInstance().initFactory(activity, rewardPlatform);
      Log.d("RewardAdManager", "applyAd: adsFactory = " + avdsFactory);
      // With no factory, the caller gets onErrorOther, no request is made and startRequest is
      // never called.
      if (avdsFactory == null) {
        Log.d("RewardAdManager", "applyAd: adsFactory = null" + " rewardAdParams:"
                + rewardAdParams + " rewardCallBackToOtherModule:"
                + rewardCallBackToOtherModule);
        if (rewardCallBackToOtherModule != null) {
          rewardCallBackToOtherModule.onErrorOther();
        }
        return;
      }
      // If the factory returns another type, the cast throws ClassCastException, which ends in the
      // catch block below.
      RewardAvd rewardAvd = (RewardAvd) avdsFactory.getAD(8);
      Log.d("RewardAdManager", "applyAd: awardAd = " + rewardAvd);
      // Every callback follows one pattern: log the event, convert its parameters, and forward
      // them only when the caller gave a callback.
      RewardCallBack rewardCallBack = new RewardCallBack() {
        @Override
        public void onComplete(RewardCallBackPrams rewardCallBackPrams) {
          Log.d("RewardAdManager", "onComplete: rewardCallBackPrams" + rewardCallBackPrams);
          if (rewardCallBackToOtherModule != null) {
            rewardCallBackToOtherModule.onComplete(toOtherModuleInfo(rewardCallBackPrams));
          }
        }

        @Override
        public void onAdClose(RewardCallBackPrams rewardCallBackPrams) {
          Log.d("RewardAdManager", "onAdClose:" + "  rewardCallBackPrams:" + rewardCallBackPrams);
          if (rewardCallBackToOtherModule != null) {
            rewardCallBackToOtherModule.onAdClose(toOtherModuleInfo(rewardCallBackPrams));
          }
        }

        @Override
        public void onAdShow(RewardCallBackPrams rewardCallBackPrams) {
          Log.d("RewardAdManager", "onAdShow:" + "  rewardCallBackPrams:" + rewardCallBackPrams);
          if (rewardCallBackToOtherModule != null) {
            rewardCallBackToOtherModule.onAdShow(toOtherModuleInfo(rewardCallBackPrams));
          }
        }

        @Override
        public void onAdLoaded(RewardCallBackPrams rewardCallBackPrams) {
          Log.d("RewardAdManager", "callback:" + "  rewardCallBackPrams:" + rewardCallBackPrams);
          if (rewardCallBackToOtherModule != null) {
            rewardCallBackToOtherModule.onAdLoaded(toOtherModuleInfo(rewardCallBackPrams));
          }

        }

        @Override
        public void onAdclick(RewardCallBackPrams rewardCallBackPrams) {
          Log.d("RewardAdManager", "onAdclick:" + "  rewardCallBackPrams:" + rewardCallBackPrams);
          if (rewardCallBackToOtherModule != null) {
            rewardCallBackToOtherModule.onAdclick(toOtherModuleInfo(rewardCallBackPrams));
          }

        }

        @Override
        public void onError(RewardCallBackPrams rewardCallBackPrams, String s, int i) {
          Log.d("RewardAdManager", "onError:" + "  rewardCallBackPrams:" + rewardCallBackPrams);
          if (rewardCallBackToOtherModule != null) {
            rewardCallBackToOtherModule.onError(toOtherModuleInfo(rewardCallBackPrams), s, i);
          }
        }

        @Override
        public void onVideoError(RewardCallBackPrams rewardCallBackPrams) {
          Log.d("RewardAdManager", "onVideoError:" + "  rewardCallBackPrams:" + rewardCallBackPrams);
          if (rewardCallBackToOtherModule != null) {
            rewardCallBackToOtherModule.onVideoError(toOtherModuleInfo(rewardCallBackPrams));
          }
        }
      };
      RewardAvd.Prams prams = new RewardAvd.Prams();
      // The request uses the caller's position id together with the resolved rewardId, which is
      // either from the config or the default.
      rewardAvd.applyReward(activity,
          prams.setPositionId(rewardAdParams.getPositionId()).setRewardId(rewardId),
          rewardCallBack);
      // startRequest runs only after applyReward returns, so any callback the SDK fires
      // synchronously reaches the caller before startRequest.
      if (rewardCallBackToOtherModule != null) {
        rewardCallBackToOtherModule.startRequest(null);
      }
    } catch (Exception e) {
      Log.d("RewardAdManager", "applyAd fail e: " + e.getMessage());
      e.printStackTrace();
      // The failure is reported as onAdClose, not onError, with the caller's position id, a reward
      // id resolved the same way as above, and platform 31.
      if (rewardCallBackToOtherModule != null) {
        String DefaultRewardId = "946131157";
        String rewardId = getVideoAdId(activity, 31, 0);
        Log.d("RewardAdManager", "applyAd fail new reward ID: " + rewardId);
        if (TextUtils.isEmpty(rewardId)) {
          rewardId = DefaultRewardId;
        }
        rewardCallBackToOtherModule.onAdClose(new RewardCallBackToOtherModule.RewardCallBackPramsToOtherModuleInfo(rewardAdParams.getPositionId(), rewardId, 31));
      }
    }
  }

  /**
   * Walks config, then id settings, then ad ids, then the video list, and returns the id of the
   * first entry whose platform equals adPlat. A null at any level, or no match, gives "". For
   * example, with entries for platforms 17 and 31, adPlat 31 returns the second entry's id.
   */
  public String getVideoAdId(Context context, int adPlat, int position) {
    Log.d("RewardAdManager", "getRewardId: " + adPlat);
    AdConfigBean adConfig = AdConfigNet.getAdConfig(context);
    if (adConfig != null) {
      AdIdSettingBean adIdSetting = adConfig.getAdIdSetting();
      if (adIdSetting != null) {
        AdIdBean adId = adIdSetting.getAdId();
        if (adId != null) {
          List<VideoBean> video = adId.getVideo();
          if (video != null && video.size() > 0) {
            for (VideoBean bean : video) {
              if (adPlat == bean.getAdPlat()) {
                return bean.getAdId();
              }
            }
          }
        }
      }
    }
    return "";
  }

  /**
   * Uses the same first-match search, but over the app id list stored directly under the id
   * settings; it returns "" when nothing matches.
   */
  public String getAppId(Context context, int adPlat, int position) {
    AdConfigBean adConfig = AdConfigNet.getAdConfig(context);
    if (adConfig != null) {
      AdIdSettingBean adIdSetting = adConfig.getAdIdSetting();
      if (adIdSetting != null) {
        List<AppIdBean> appId = adIdSetting.getAppId();
        if (appId != null && appId.size() > 0) {
          for (AppIdBean bean : appId) {
            if (adPlat == bean.getAdPlat()) {
              return bean.getAdId();
            }
          }
        }
      }
    }
    return "";
  }
}
