/*
 * Records timestamps of launch steps in the "ext_app_info" preferences and clears them again.
 */
package com.galtenor.kxqp.helper;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

public class LaunchLinkManager {
    public static void setLinkTime(Context context, String key) {
        // Stores the current time in milliseconds under the caller's key, overwriting any earlier
        // value for that key.
        long nowTime = System.currentTimeMillis();
        Log.d("LaunchManager", "setLinkTime: " + key + " " + nowTime);
        SharedPrefsHelper.putLong(context, "ext_app_info", key, nowTime);
    }

    public static void clearLaunchLinkInfo(Context context) {
        // Only these five fixed keys are removed; a key stored by setLinkTime under any other name
        // stays.
        Log.d("LaunchManager", "clearLaunchLinkInfo: ");
        SharedPrefsHelper.remove(context, "ext_app_info", "link_hello_onCreate");
        SharedPrefsHelper.remove(context, "ext_app_info", "link_hello_onNewIntent");
        SharedPrefsHelper.remove(context, "ext_app_info", "link_pull_splash");
        SharedPrefsHelper.remove(context, "ext_app_info", "link_splash_over");
        SharedPrefsHelper.remove(context, "ext_app_info", "link_will_enter_main");
    }
}
