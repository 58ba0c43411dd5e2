/*
 * Serves the splash-ad module's calls into the main app: it opens the main screen, reports
 * splash-ad events, and answers upgrade and VIP questions from stored version and user data. Every
 * method is a stateless delegate, so calls may come in any order.
 */
package com.galtenor.kxqp.gs.router.impl;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.sdk.StatisticsBuilder;

import io.github.prototypez.service.main.IMainForSplashAd;

import java.util.Map;

public class MainForAdImpl implements IMainForSplashAd {
    private static final String TAG = "MainForAdImpl";

    @Override
    public void showMain(Context context) {
        MainActivity.launch(context);
    }

    @Override
    public void statisticForSplashAd(Context context,Map<String,Object> map) {
        // The value must be a String or absent; a missing key passes null on to setStringKey1, and
        // any other type fails the cast with ClassCastException.
        String key1=(String) map.get("stringKey1");
        Log.d(TAG, "statisticForSplashAd: key1 = "+key1);
        StatisticsBuilder.getInstance().builder()
            .setDescription("开屏广告")
            .setPriKey1(139000)
            .setStringKey1(key1)
            .buildImmediate(context);
    }

    @Override
    public boolean upgradeVersion(Context context) {
        int fisrtApkVersion = DualaidApkInfoUser.getFisrtApkVersion(context);
        int apkVersion = DualaidApkInfoUser.getApkVersion(context);
        Log.d(TAG, "upgradeVersion: "+fisrtApkVersion+", "+apkVersion);
        // True only when a first version was recorded (non-zero) and differs from the current one:
        // first 120 and current 125 gives true, first 0 gives false.
        return fisrtApkVersion != 0 && fisrtApkVersion != apkVersion;
    }

    @Override
    public boolean isVip(Context context) {
        boolean isVip = UserInfoHelper.getInstance().isVip(context);
        return isVip;
    }

    @Override
    public void openVip(Context context) {
        VipUtil.openGameMallVip(context);
    }
}
