package com.galtenor.kxqp.gs.util;

import android.content.Context;

import org.json.JSONObject;

/**
 * Keeps the last switch response (the "data" object of switch/marketcheck) in the "switcher"
 * preferences, beside the flags ViewSwitcher stores from it.
 */
public class SwitchCacheUtil {

    public static void save(Context context, JSONObject data) {
        if (context == null || data == null) {
            return;
        }
        context.getSharedPreferences("switcher", Context.MODE_PRIVATE).edit()
                .putString("switcher_data", data.toString()).apply();
    }
}
