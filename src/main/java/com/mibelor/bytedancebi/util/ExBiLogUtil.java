/*
 * Works like BiLogUtil but has its own isDebug flag, so the two are switched on separately.
 */
package com.mibelor.bytedancebi.util;

import android.util.Log;

public class ExBiLogUtil {
    public static boolean isDebug;

    public static void d(String tag, String message) {
        if (isDebug) {
            Log.d(tag, message == null ? "null" : message);
        }
    }

}
