/*
 * Logger subclass whose init switches off the inherited debug flag and the network debug flag the
 * first time it is called, and logs which thread ran it.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.LogUtil;

import android.util.Log;

import com.android.app.network.config.NetworkConfig;
import com.android.app.util.log.AppLogger;

public class LogUtil2 extends AppLogger {

    /**
     * Makes later init calls do nothing, so they leave the flags as they are even if other code
     * has changed them since.
     */
    private static boolean initialized = false;

    public static void init() {
        if (!initialized) {
            initialized = true;
            isDebug = false;
            NetworkConfig.debug = false;
            Log.d("LogUtil", String.format("LogUtil/init:thread(%s) isDebug(%s)", Thread.currentThread().getName(), isDebug));
        }
    }
}
