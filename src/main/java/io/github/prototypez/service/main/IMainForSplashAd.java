package io.github.prototypez.service.main;

import android.content.Context;

import java.util.Map;

/**
 * What the splash ad screen asks of the main module.
 */
public interface IMainForSplashAd {
    void showMain(Context context);

    void statisticForSplashAd(Context context, Map<String, Object> map);

    boolean upgradeVersion(Context context);

    boolean isVip(Context context);

    void openVip(Context context);
}
