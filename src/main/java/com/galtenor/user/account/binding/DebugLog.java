package com.galtenor.user.account.binding;

import android.util.Log;

/**
 * Account module logging: only while com.mibelor.bytedancebi.util.DebugLog is enabled, with null
 * shown as "null".
 */
public class DebugLog {

    public static void logDebug(String tag, String s) {
        com.mibelor.bytedancebi.util.DebugLog.logDebug(tag, s);
    }

    public static void logInfo(String tag, String s) {
        if (com.mibelor.bytedancebi.util.DebugLog.enabled) {
            Log.i(tag, s == null ? "null" : s);
        }
    }
}
