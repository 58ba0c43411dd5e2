/*
 * Reads and writes two values persisted in the "sp_customization" preferences store through
 * SharedPrefsHelper. One is an ad platform id, the other a boolean result for ad factory
 * initialisation. Each call opens the store again rather than holding it.
 */
package com.galtenor.kxqp.avds.util;

import android.content.Context;

import com.android.admodule.util.DebugLog;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

public class AvdsUtils {
    private static String TAG = "AvdsUtils";
    
    private static final String SP_KEY_INIT_AD_FACTORY = "init_ad_factory";
    private static final String SP_KEY_LAST_AD_PLAT = "best_ad_platId";

    /**
     * Returns -1 when no platform id has been saved yet.
     */
    public static int getBestAdPlatformId(Context context) {
        return SharedPrefsHelper.open(context, "sp_customization")
                .getInt(SP_KEY_LAST_AD_PLAT, -1);
    }

    /**
     * Logs before the null check, so a null context still produces a log line but nothing is
     * written. The getters have no such check.
     */
    public static void setBestAdPlatformId(Context context, int platId){
        DebugLog.log(TAG, "setBestAdPlatformId: platId = "+ platId);
        if (context == null) {
            return;
        }
        SharedPrefsHelper.open(context, "sp_customization")
                .putInt2(SP_KEY_LAST_AD_PLAT, platId);
    }

    /**
     * Returns false when nothing has been stored.
     */
    public static boolean getLastInitAdFactory(Context context){
        return SharedPrefsHelper.open(context, "sp_customization")
                .getBoolean(SP_KEY_INIT_AD_FACTORY, false);
    }

    public static void setInitAdFactory(Context context, boolean result){
        SharedPrefsHelper.open(context, "sp_customization")
                .putBoolean2(SP_KEY_INIT_AD_FACTORY, result);
    }
}
