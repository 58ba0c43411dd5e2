package com.mibelor.ab_builder.c;

import android.util.Log;

/**
 * Log output of the A/B module.
 */
public class AbLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
