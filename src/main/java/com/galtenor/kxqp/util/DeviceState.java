/*
 * Caches network connectivity in a static flag that is read from ConnectivityManager and
 * afterwards changed only through setNetworkConnected.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 设备状态, 网络
 *
 */
public class DeviceState {
    private static Boolean sIsNetworkConnectedBox;
    /**
     * 获取网络连接状态
     */
    public static boolean isNetworkConnected(Context context) {
        // The system is queried only while nothing is cached; with no active network the cache
        // stays null and false is returned, so the next call queries again.
        if (sIsNetworkConnectedBox == null && context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                sIsNetworkConnectedBox = info.isConnected();
            }
        }
        return sIsNetworkConnectedBox == null ? false : sIsNetworkConnectedBox;
    }

    public static void setNetworkConnected(boolean connected) {
        sIsNetworkConnectedBox = connected;
    }
}
