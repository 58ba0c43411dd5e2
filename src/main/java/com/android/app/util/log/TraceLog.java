/*
 * Writes debug log lines prefixed with the caller's file name, line number and method name, read
 * from a fresh stack trace; the static enabled flag switches all output on or off.
 */
package com.android.app.util.log;

import android.util.Log;

import com.android.app.util.log.AppLogger;

public class TraceLog extends AppLogger {
    public static boolean enabled = true;

    public TraceLog() {
        super();
    }

    public static void log(String tag, String message) {
        if (TraceLog.enabled) {
            Log.d(tag, "[" + TraceLog.callerInfo() + "]" + message);
        }

        return;
    }

    public static String callerInfo() {
        // index 2 skips callerInfo() and log() to reach the logging call site
        StackTraceElement element = new Exception().getStackTrace()[2];
        return new StringBuffer("[").append(element.getFileName()).append(" | ").append(element.getLineNumber()).append(" | ").
                append(element.getMethodName()).
                append("]").
                toString();
    }
}
