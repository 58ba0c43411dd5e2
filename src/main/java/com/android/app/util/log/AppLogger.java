package com.android.app.util.log;

import android.util.Log;

/**
 * Base of the app's loggers (LogUtil, LogUtil2, TraceLog). Debug, info and verbose lines go out
 * only while isDebug is set; warnings, errors and the always-on lines (online, record, o) always do.
 */
public class AppLogger {

    public static boolean isDebug = false;

    /**
     * Lets callers write AppLogger.logger.debug(...).
     */
    public static final AppLogger logger = new AppLogger();

    public AppLogger() {
    }

    public static void setEnabled(boolean enabled) {
        isDebug = enabled;
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }

    public static void d(String message) {
        d("AppLogger", message);
    }

    public static void d(String tag, String message) {
        if (isDebug) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message, Throwable tr) {
        if (isDebug) {
            Log.d(tag, String.valueOf(message), tr);
        }
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void logDebug(String tag, String message) {
        d(tag, message);
    }

    public static void i(String tag, String message) {
        if (isDebug) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, String message) {
        i(tag, message);
    }

    public static void v(String tag, String message) {
        if (isDebug) {
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void verbose(String tag, String message) {
        v(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable tr) {
        Log.e(tag, String.valueOf(message), tr);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    public static void logError(String tag, String message) {
        e(tag, message);
    }

    public static void fatal(String tag, String message) {
        Log.e(tag, "FATAL " + message);
    }

    public static void o(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void online(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void record(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /**
     * Logs the caller's stack while debugging.
     */
    public static void trace() {
        if (isDebug) {
            Log.d("AppLogger", "trace", new Throwable());
        }
    }
}
