/*
 * Forwards debug messages to Logcat only while the static enabled flag is on, printing a null
 * message as the text "null".
 */
package com.android.admodule.util;

import android.util.Log;

public class DebugLog {

    public static boolean enabled = false;

    public static void log(String tag, String str) {
        if (enabled) {
            if (str == null) {
                str = "null";
            }
            Log.d(tag, str);
        }
    }
}
