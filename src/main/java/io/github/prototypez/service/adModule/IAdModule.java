package io.github.prototypez.service.adModule;

import android.app.Activity;
import android.content.Context;

import io.github.prototypez.service.adModule.bean.AdCheckDisplayResult;
import io.github.prototypez.service.adModule.bean.RewardAdParams;
import io.github.prototypez.service.adModule.bean.RewardCallBackToOtherModule;

/**
 * Router of the ad module, handed out by AppJoint.
 */
public interface IAdModule {
    void loadSplashAd(Context context, int toLoadAdPlat, Runnable callback);

    boolean hasBestSplashAd();

    void startAdSplashActivity(Context context, boolean needBg, int backgroundResId, int iconResId, int hasNew);

    String getSupportAdPlat();

    String getAdJarVerJson(Context context);

    int getAdJarVersion(Context context, String jarName);

    AdCheckDisplayResult needShowAd(Context context);

    boolean adTimeIsOk(Context context);

    void updateAdConfig(Context context, String config);

    void updateConstantConfig(Context context, String config);

    void updateNewAdConfig(Context context, String config);

    boolean isNewUser(Context context);

    long getNewUserFirstTime(Context context);

    boolean isAdReleased(Context context, int adPosition);

    void reset();

    void setAdShowToastDebug(Context context);

    boolean isShowToastDebug(Context context);

    String getJarFilePath(Context context, String jarName);

    void downloadAdJarFinish(Context context, String jarName, int jarVer, String jarUrl);

    String getAdSplashActivityClassName(Context context);

    boolean checlLocalHasAdConfig(Context context);

    void loadDynamicJarWithAd(Context applicationContext);

    void loadDynamicJarWithAd(Context context, int adPlatId);

    void loadDynamicJarWithAd(Context context, String jarName);

    void loadDynamicAssetsWithAd(Context applicationContext);

    boolean isToUpdateJar(Context context, int adPlat);

    void setLyAdPlatTodayShowTime(Context context, int adPlat, int showTime);

    void setLyAdPlatLastTime(Context context, int adPlat, long timeNow);

    int getLyAdPlatTodayShowedTime(Context context, int adPlat);

    void setCommonAdPlatLastTime(Context applicationContext, long timeNow);

    boolean isCopyFromAsset();

    void applyReward(Activity activity, RewardAdParams unlockAdParams, RewardCallBackToOtherModule rewardCallBackToOtherModule);

    int isShowJumpBtnType(Context context, int adPlatId);

    void mainUiOnCreate(Context context);

    void mainUiOnResume(Context context);

    void mainUiPause();

    void mainUiDestory();
}
