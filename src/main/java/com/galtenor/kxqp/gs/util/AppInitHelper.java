package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Checks the space's Google (gms) account when the environment is prepared: a config that is set
 * is kept as a copy; a lost one (empty while a copy exists) asks the user to restore it
 * (GmsAccountUtil.restoreGmsInfo).
 */
public class AppInitHelper {

    public static void prepare(Context context) {
        String current = GSUtil.getCurrentGoogleAccount();
        // "none" is the default that initDefaultAccountIfEmpty writes: only a real account is kept.
        if (!TextUtils.isEmpty(current) && !TextUtils.equals("none", current)) {
            GmsAccountUtil.prefs(context).edit().putString(GmsAccountUtil.KEY_ACCOUNT_CONFIG, current).apply();
        }
    }

    public static boolean needGoogleDialog(Context context) {
        return TextUtils.isEmpty(GSUtil.getCurrentGoogleAccount())
                && !TextUtils.isEmpty(GmsAccountUtil.prefs(context).getString(GmsAccountUtil.KEY_ACCOUNT_CONFIG, null));
    }
}
