package com.galtenor.kxqp.gs.appstore;

import android.content.Context;

import com.galtenor.kxqp.gs.util.GSUtil;

/**
 * Whether the app runs with its app store: the server switch that turns the store on.
 */
public class AppStoreUtils {

    public static boolean isAppStore(Context context) {
        return GSUtil.isNewStoreEnabled(context);
    }

    public static boolean isEnabled(Context context) {
        return isAppStore(context);
    }
}
