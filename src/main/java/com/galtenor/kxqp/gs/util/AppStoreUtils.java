package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;

/**
 * Opens a game's page in the Google Play store inside the space.
 */
public class AppStoreUtils {

    /**
     * Switches to the game's region and opens its store page; when Google Play is not ready,
     * only the given message is shown. from is the entrance passed on to the launch.
     */
    public static void startGooglePlayForResult(Context context, String packageName, String country,
                                                boolean isRequestDownload, String notInstalledMessage, int from) {
        if (!GSUtil.isGooglePlayReady(context)) {
            if (!TextUtils.isEmpty(notInstalledMessage)) {
                ToastOnMain.makeText(context, notInstalledMessage, android.widget.Toast.LENGTH_SHORT);
            }
            return;
        }
        GooglePlayInterceptor.launchGooglePlayGame(context, packageName, country, isRequestDownload, from);
    }
}
