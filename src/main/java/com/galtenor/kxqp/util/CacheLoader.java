package com.galtenor.kxqp.util;

import android.content.Context;

/**
 * Start-up memory cache: filled once by init (from the main router's initMemoryCache) and holding
 * the network state that the network receiver keeps up to date (kept in DeviceState).
 */
public class CacheLoader {
    private static volatile boolean sInitialized = false;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        DeviceState.isNetworkConnected(context.getApplicationContext());
        sInitialized = true;
    }

    /**
     * true once init has run and the network is connected.
     */
    public static boolean isReady(Context context) {
        return sInitialized && isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return DeviceState.isNetworkConnected(context);
    }

    public static void setNetworkAvailable(boolean available) {
        DeviceState.setNetworkConnected(available);
    }
}
