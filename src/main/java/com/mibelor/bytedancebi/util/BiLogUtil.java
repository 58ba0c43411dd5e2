/*
 * Writes debug logs only while isDebug is true (false by default). A null message prints as
 * "null".
 */
package com.mibelor.bytedancebi.util;

import android.util.Log;

public class BiLogUtil {
    public static boolean isDebug;

    public static void d(String tag, String message) {
        if (isDebug) {
            Log.d(tag, message == null ? "null" : message);
        }
    }

}
