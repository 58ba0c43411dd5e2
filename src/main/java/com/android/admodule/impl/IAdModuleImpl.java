/*
 * Implements the ad module service. It forwards splash, interstitial, reward and config calls to
 * the splash, interstitial and config managers, and keeps per-install records in the "ad_config"
 * preferences. Ad gating rests on isNewUser: it stamps the first-launch time on its first call,
 * and it latches is_new_user to false once the new-user window passes or the main service reports
 * a version upgrade. The main screen lifecycle drives interstitials: mainUiOnCreate may set
 * insertTimeIsOk, mainUiOnResume shows or defers an ad by that flag, mainUiPause clears a pending
 * show, and reset clears the flag. Platform jars are loaded, and their assets registered, for each
 * ID in AvdsFactory.AD_PLAT_ARRAY.
 */
package com.android.admodule.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.admodule.adfactory.RewardAdManager2;
import com.android.admodule.bean.AdConfigBean;
import com.android.admodule.config.AdConfigNet;
import com.android.admodule.c.AdShowTimeStore;
import com.android.admodule.util.AdJarUpdateUtil;
import com.android.admodule.util.DailyTimeUtil;
import com.android.admodule.util.DebugLog;
import com.android.admodule.util.DynamicLoadJarUtils;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.avds.bean.AdShowDayBean;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.interstitial.InterstitialAdManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.splash.SplashLoadManager;
import com.galtenor.kxqp.splash.SplashState;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.adModule.IAdModule;
import io.github.prototypez.service.adModule.bean.AdCheckDisplayResult;
import io.github.prototypez.service.adModule.bean.RewardAdParams;
import io.github.prototypez.service.adModule.bean.RewardCallBackToOtherModule;
import io.github.prototypez.service.main.IMainForSplashAd;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAdModuleImpl implements IAdModule {
    private static final String TAG = "IAdModuleImpl";
    /**
     * Set only by mainUiOnCreate, for an old user who has launched a game before; otherwise it
     * keeps its previous value until reset clears it. mainUiOnResume reads it to decide whether to
     * show an interstitial.
     */
    private boolean insertTimeIsOk;

    /**
     * 设置新用户天数
     */
    private static int newUserDays = 1;
    /**
     * The field is static, so a day count that isNewUser takes from cloud config is shared by
     * every instance and lasts for the whole process.
     */
    public static void setNewUserDays(int days) {
        Log.d(TAG, "setNewUserDays: " + days);
        newUserDays = days;
    }


    @Override
    public void loadSplashAd(Context context, int toLoadAdPlat, final Runnable callback) {
        Log.d(TAG, "loadSplashAd: " + toLoadAdPlat);
        // The caller's Runnable runs on every load callback, whatever avd is, including null; the
        // loaded ad itself is never handed back to the caller.
        SplashLoadManager.getInstance().loadSplash(context, toLoadAdPlat, new SplashLoadManager.LoadCallback() {
            @Override
            public void call(SplashAvd avd) {
                Log.d(TAG, "loadSplashAd call: " + avd);
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }
    
    @Override
    public boolean hasBestSplashAd() {
        Log.d(TAG, "hasBestSplashAd: ");
        return SplashLoadManager.getInstance().hasBestSplash();
    }
    
    @Override
    public void startAdSplashActivity(Context context, boolean needBg, int backgroundResId, int iconResId, int hasNew) {
        Intent intent = new Intent(context,SplashActivity.class);
        intent.putExtra("position", 1);
        Log.d(TAG, "startAdSplashActivity: " + needBg + ", " + backgroundResId);
        // When no background is wanted, -1 is stored in place of a resource ID.
        DataInfo.setBackgroundResId(needBg ? backgroundResId : -1);
        DataInfo.setIconResId(iconResId);
        
        // Any failure to start the activity is swallowed. The transition override applies only
        // when the context is an Activity, and it removes the opening animation.
        try {
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }catch (Exception e){}
    }
    
    @Override
    public String getSupportAdPlat() {
        return AdConfigNet.buildSupportAdPlats();
    }
    
    @Override
    public String getAdJarVerJson(Context context) {
        JSONArray jsonArray = new JSONArray();
        //新广告模块 遍历多个jar 获取版本号
        for (int adPlat : AvdsFactory.AD_PLAT_ARRAY) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("adPlat", adPlat);
                jsonObject.put("jarVer", AdJarUpdateUtil.getCurrentJarVersion(context, adPlat));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }


    @Override
    public int getAdJarVersion(Context context, String jarName) {
        int ver = AdJarUpdateUtil.getCurrentJarVersion(context, jarName);
        Log.d(TAG, "getAdJarVersion jarName: " + jarName + " ver:" + ver);
        return ver;
    }

    @Override
    @Deprecated
    public AdCheckDisplayResult needShowAd(Context context) {
        // Both paths return a fresh default AdCheckDisplayResult. The isNewUser call still runs,
        // so it can record the first-launch time.
        if (isNewUser(context)) {
            return new AdCheckDisplayResult();
        }
        AdCheckDisplayResult adCheckDisplayResult = new AdCheckDisplayResult();
        DebugLog.log(TAG, "adCheckDisplayResult: " + adCheckDisplayResult);
        return adCheckDisplayResult;
    }

    @Override
    public boolean adTimeIsOk(Context context) {
        boolean isOK = true;
        //新用户过滤
        if (isNewUser(context)) isOK = false;
        else isOK = AdConfigNet.isSplashTimeOk(context, 1);
        Log.d(TAG, "adTimeIsOk: " + isOK);
        return isOK;
    }

    @Override
    public void updateAdConfig(Context context,String config) {
        AdConfigNet.saveServerConfig(context, config);
    }
    @Override
    public void updateConstantConfig(Context context,String config) {
        AdConfig.updateConstantConfig(context, config);
    }
    @Override
    public void updateNewAdConfig(Context context, String config) {
        AdConfig.updateConstantConfig(context, config);
    }

    /**
     * The shake settings of the ad frequency config (VersionManager hands them in as JSON).
     */
    public static void updateAdShakeConfig(Context context, String config) {
        AdConfig.updateAdShakeConfig(context, config);
    }


    @Override
    public boolean isNewUser(Context context) {
        boolean newUser = false;
        // On the very first call, new_user_first_time and main_splash_start_time are stamped with
        // the current time and set_new_user_time is set, so later calls keep the original stamp.
        SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        //首次记录新用户时间
        if (!sp.getBoolean("set_new_user_time", false)) {
            sp.edit()
                    .putBoolean("set_new_user_time", true)
                    .putLong("new_user_first_time", System.currentTimeMillis())
                    .putLong("main_splash_start_time", System.currentTimeMillis())
                    .apply();
        }
        // Defaults to true. Once false has been stored, this block is skipped, so a user never
        // becomes new again.
        newUser = sp.getBoolean("is_new_user", true);
        if (newUser) {
            //判断新老用户
            long firstLaunchTime = sp.getLong("new_user_first_time", 0);

            //读取云控新用户天数
            AdConfigBean config = AdConfigNet.getAdConfig(context);

            if (config != null) {
                String config_newUserDays = config.getNewUserDays();
                // Only a non-empty, all-digit string replaces the day count; otherwise the last
                // static value stays, which starts at 1.
                if (!TextUtils.isEmpty(config_newUserDays) && TextUtils.isDigitsOnly(config_newUserDays)) {
                    setNewUserDays(Integer.parseInt(config_newUserDays));
                }
            }

            // Either test ends the new-user window: DailyTimeUtil given newUserDays + 1, or
            // elapsed time of at least newUserDays full days. For example, with newUserDays = 1
            // and a first launch 30 hours ago, 30 h ≥ 24 h, so the user is old. Math.abs also
            // makes a clock set backwards count as elapsed time.
            boolean dateIsInDays = DailyTimeUtil.isDaysPassed(firstLaunchTime, newUserDays + 1);
            Log.d(TAG, "isNewUser: newUserDays = " + newUserDays + ", " + dateIsInDays);
            if (dateIsInDays || Math.abs(System.currentTimeMillis() - firstLaunchTime) >= ((long) newUserDays) * 24 * 60 * 60 * 1000) {
                newUser = false;
            }

            //升级版本的用户视为老用户
            IMainForSplashAd mainService = AppJoint.service(IMainForSplashAd.class);
            // When the main service reports a version upgrade, the user counts as old whatever the
            // elapsed time.
            if (mainService != null && mainService.upgradeVersion(context)) {
                newUser = false;
            }

            // Only the false result is persisted, which makes the old-user state permanent.
            if (!newUser) {
                sp.edit().putBoolean("is_new_user", false).apply();
            }
        }

        Log.d(TAG, "isNewUser: " + newUser);
        return newUser;
    }

    @Override
    public long getNewUserFirstTime(Context context) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getLong("new_user_first_time", 0);
    }

    /**
     * An ad position is released once as many days have passed since the first launch as the
     * cloud's show-day limit for that position asks; a position without a limit is released.
     */
    @Override
    public boolean isAdReleased(Context context, int adPosition) {
        // Stays 0 if isNewUser has never stamped a first-launch time.
        long firstTime = getNewUserFirstTime(context);
        for (AdShowDayBean bean : AdConfig.getAdShowDayBeanList(context, false)) {
            if (bean != null && bean.pos != null && bean.pos.contains(adPosition)) {
                // Counts whole days and truncates. For example, a first launch 50 hours ago gives
                // 2 days, which releases showDay 2 but not showDay 3. The first bean listing the
                // position decides the result, and a firstTime of 0 holds the position back.
                long days = (System.currentTimeMillis() - firstTime) / (24L * 60 * 60 * 1000);
                Log.d(TAG, "isAdReleased: " + adPosition + ", days = " + days + ", showDay = " + bean.showDay);
                return firstTime > 0 && days >= bean.showDay;
            }
        }
        return true;
    }

    /**
     * Called when the main screen is created anew: the interstitial check starts over.
     */
    @Override
    public void reset() {
        insertTimeIsOk = false;
    }
    
    public static boolean sShowToast;
    
    @Override
    public void setAdShowToastDebug(Context context) {
        // Flips the static flag, persists it, mirrors it into DataInfo, and shows the new state in
        // a toast.
        sShowToast = !sShowToast;
        SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        sp.edit().putBoolean("ad_debug", sShowToast).apply();
        DataInfo.setShowAdDebugInfo(sShowToast);
        Toast.makeText(context, "广告调试开关：" + (sShowToast ? "开" : "关"), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public boolean isShowToastDebug(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        // The stored value wins; the current static value is used only when nothing has been
        // stored yet.
        sShowToast = sp.getBoolean("ad_debug", sShowToast);
        DataInfo.setShowAdDebugInfo(sShowToast);
        return sShowToast;
    }
    
    @Override
    public String getJarFilePath(Context context, String jarName) {
        // Returns the directory that holds the jar, not the path of the jar file.
        return DynamicLoadJarUtils.getJarFile(context, jarName).getParentFile().getAbsolutePath();
    }
    
    @Override
    public void downloadAdJarFinish(Context context, String jarName, int jarVer, String jarUrl) {
        Log.d(TAG, "downloadAdJarFinish: " + context +", " + jarName + ", " +  jarVer +", " + jarUrl);
        File file = new File(jarUrl);
        // Only an existing file whose name ends in ".tmp" is handled; any other path is ignored
        // and the stored version stays unchanged.
        if (file.exists() && file.getName().endsWith(".tmp")) {
            //下载成功: tmp 改名为jar
            int index = file.getAbsolutePath().indexOf(".tmp");
            File targetFile = new File(file.getAbsolutePath().substring(0, index));
            
            Log.d(TAG, "downloadAdJarFinish: targetFile path = "+ targetFile.getAbsolutePath());
            file.renameTo(targetFile);
            Log.d(TAG, "downloadAdJarFinish: " + targetFile.exists());
            // The jar version is saved only when it is higher than the stored one, so the stored
            // version never goes down.
            int verSave = AdJarUpdateUtil.getCurrentJarVersion(context, jarName);
            Log.d(TAG, "downloadAdJarFinish: jarVer = " + jarVer + ", " + verSave);
            if (jarVer > verSave) {
                AdJarUpdateUtil.updateJarVersion(context, jarName, jarVer);
            }
        }
    }
    
    @Override
    public String getAdSplashActivityClassName(Context context) {
        return SplashActivity.class.getName();
    }
    
    @Override
    public boolean checlLocalHasAdConfig(Context context) {
        // True when a non-empty constant config string has been saved locally.
        return !TextUtils.isEmpty(AdConfig.getConstantConfig(context));
    }
    
    //加载插件jar进入内存
    @Override
    public void loadDynamicJarWithAd(Context applicationContext) {
        Log.d(TAG, "loadDynamicJarWithAd: start");
        // Loads the jar for every platform ID in AD_PLAT_ARRAY, in array order.
        for (int adplatId : AvdsFactory.AD_PLAT_ARRAY) {
            String jarName = AvdsFactory.getJarNameWithPlatId(adplatId);
            DynamicLoadJarUtils.loadDynamicJar(applicationContext, jarName);
        }
        Log.d(TAG, "loadDynamicJarWithAd: end");
    }

    @Override
    public void loadDynamicJarWithAd(Context context, int adPlatId) {
        // Maps the platform ID to a jar name and delegates to the String overload, which performs
        // the empty-name check.
        loadDynamicJarWithAd(context, AvdsFactory.getJarNameWithPlatId(adPlatId));
    }

    @Override
    public void loadDynamicJarWithAd(Context context, String jarName) {
        Log.d(TAG, "loadDynamicJarWithAd: " + jarName);
        // An empty or null jar name is skipped without any error.
        if (!TextUtils.isEmpty(jarName)) {
            DynamicLoadJarUtils.loadDynamicJar(context, jarName);
        }
    }
    
    @Override
    public void loadDynamicAssetsWithAd(Context applicationContext) {
        Log.d(TAG, "loadDynamicAssetsWithAd: start");
        for (int adplatId : AvdsFactory.AD_PLAT_ARRAY) {
            String jarName = AvdsFactory.getJarNameWithPlatId(adplatId);
            // For each platform, the jar file's location is resolved and handed to
            // addAssetsToManager under that jar's name.
            File file = DynamicLoadJarUtils.getJarFile(applicationContext, jarName);
            DynamicLoadJarUtils.addAssetsToManager(applicationContext, jarName, file);
        }
        Log.d(TAG, "loadDynamicAssetsWithAd: end");
    }
    
    @Override
    public boolean isToUpdateJar(Context context, int adPlat) {
        return AdJarUpdateUtil.isToUpdate(context, adPlat);
    }

    @Override
    public void setLyAdPlatTodayShowTime(Context context, int adPlat, int showTime) {
        AdShowTimeStore.setTodayShowTime(context, showTime, adPlat);
    }

    @Override
    public void setLyAdPlatLastTime(Context context, int adPlat, long timeNow) {
        AdShowTimeStore.setPlatLastTime(context, timeNow, adPlat);
    }

    @Override
    public int getLyAdPlatTodayShowedTime(Context context, int adPlat) {
        // Reads today's show count, using the current time to pick the day.
        return AdShowTimeStore.getTodayShowedTime(context, System.currentTimeMillis(), adPlat);
    }

    @Override
    public void setCommonAdPlatLastTime(Context applicationContext, long timeNow) {
        AdShowTimeStore.setCommonLastTime(applicationContext, timeNow);
    }

    @Override
    public boolean isCopyFromAsset() {
        return DynamicLoadJarUtils.copyFromAssetsEnabled;
    }

    @Override
    public void applyReward(Activity activity, RewardAdParams unlockAdParams, RewardCallBackToOtherModule rewardCallBackToOtherModule) {
        // The manager is obtained with the application context, while the Activity itself is
        // passed to applyAd.
        RewardAdManager2.getInstance(activity.getApplicationContext()).applyAd(activity, unlockAdParams, rewardCallBackToOtherModule);
    }

    @Override
    public int isShowJumpBtnType(Context context, int adPlatId) {
        // Walks config, then adIdSetting, then adId, then splashMain; a null at any level leaves
        // the result at 0.
        AdConfigBean adConfigBean = AdConfigNet.getAdConfig(context);
        int result = 0;
        if (adConfigBean != null) {
            AdConfigBean.AdIdSettingBean adIdSetting = adConfigBean.getAdIdSetting();
            if (adIdSetting != null) {
                AdConfigBean.AdIdSettingBean.AdIdBean adId = adIdSetting.getAdId();
                if (adId != null) {
                    List<AdConfigBean.AdIdSettingBean.AdIdBean.SplashMainBean> splashMainBeans = adId.getSplashMain();
                    if (splashMainBeans != null) {
                        for (AdConfigBean.AdIdSettingBean.AdIdBean.SplashMainBean mainBean : splashMainBeans) {
                            // The loop has no break, so the last matching entry wins. For example,
                            // two entries for the platform with adFloat 1 and then 2 give 2.
                            if (mainBean.getAdPlat() == adPlatId) {
                                result = mainBean.getAdFloat();
                            }
                        }
                    }
                }
            }
        }
        DebugLog.log(TAG, "isShowJumpBtnType: " + adConfigBean + " adPlat:" + adPlatId + " isShowJumpBtnType:" + result);
        return result;
    }

    @Override
    public void mainUiOnCreate(Context context) {
        // The flag for a launched game comes from a separate preference file,
        // "last_app_and_count".
        SharedPrefsHelper sp = SharedPrefsHelper.getInstance(context, "last_app_and_count");
        boolean hasStart = sp.getBoolean("sp_key_has_Launched_game", false);
        // Calling isNewUser here may also latch the old-user state, which DataInfo then receives.
        boolean isNewUser = isNewUser(context);
        DataInfo.setIsOldMan(!isNewUser);
        Log.d(TAG, "mainUiOnCreate: hasStart = " + hasStart + ", newUser = " + isNewUser);
        // New users, and old users who have not launched a game, skip the interstitial time check,
        // so insertTimeIsOk keeps its earlier value.
        if (!isNewUser) {
            if (hasStart) {
                //老用户
                insertTimeIsOk = InterstitialAdManager.getInsertTimeIsOk(context);
            }
        }
        Log.d(TAG, "mainUiOnCreate: insertTimeIsOk = " +insertTimeIsOk);
        // Interstitial loading starts only when the flag is set, with 1 passed to
        // initInsertParallel.
        if (insertTimeIsOk) {
            InterstitialAdManager.getInstance().initInsertParallel(context, 1);
        }
    }

    @Override
    public void mainUiOnResume(Context context) {
        // While the splash screen is showing, the interstitial is not shown now; a pending-show
        // flag is set on the manager instead.
        boolean topActivitySplash = SplashState.getInstance().isSplashing();
        DebugLog.log(TAG, "mainUiOnResume: splashing=" + topActivitySplash + ", " + insertTimeIsOk);
        if (insertTimeIsOk) {
            if (!topActivitySplash) {
                InterstitialAdManager.getInstance().showInterstitialAd(context);
            } else {
                InterstitialAdManager.getInstance().setShowInterstitialAd(true);
            }
        }
    }

    @Override
    public void mainUiPause() {
        // Leaving the main screen clears any pending interstitial show that mainUiOnResume
        // deferred.
        if (InterstitialAdManager.getInstance().isShowInterstitialAd()) {
            InterstitialAdManager.getInstance().setShowInterstitialAd(false);
        }
    }

    @Override
    public void mainUiDestory() {
        // Destroys the interstitial manager's state with the UI-destroy type.
        InterstitialAdManager.getInstance().destroy(InterstitialAdManager.TYPE_UI_DESTROY);

    }
}
