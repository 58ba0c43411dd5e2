package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The space's Google (gms) account config: AppInitHelper keeps a copy of the last one that was set,
 * and restoreGmsInfo writes that copy back when the config was lost.
 */
public class GmsAccountUtil {

    static final String SP_NAME = "sp_gms_account_info";
    static final String KEY_ACCOUNT_CONFIG = "gms_account_config";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sets the saved account config again.
     *
     * @param force restore even when an account config is set at present
     * @return whether a saved config was set
     */
    public static boolean restoreGmsInfo(Context context, boolean force) {
        String saved = prefs(context).getString(KEY_ACCOUNT_CONFIG, null);
        if (TextUtils.isEmpty(saved)) {
            return false;
        }
        if (!force && !TextUtils.isEmpty(GSUtil.getCurrentGoogleAccount())) {
            return false;
        }
        LogUtil2.d("GmsAccountUtil", "restoreGmsInfo: " + saved);
        return GSUtil.switchGoogleAccount(context, 0, saved);
    }
}
