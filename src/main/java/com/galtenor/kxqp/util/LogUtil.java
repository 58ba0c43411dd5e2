/*
 * Debug logger built on AppLogger. init sets the debug flags once, the supplier overloads build a
 * message only when debug logging is on, and splitOut breaks long messages into pieces.
 */
package com.galtenor.kxqp.util;

import com.android.app.network.config.NetworkConfig;
import com.android.app.util.log.AppLogger;

public class LogUtil extends AppLogger {
    private static final String TAG = "LogUtil";
    private static boolean once = false;

    /**
     * Lets callers write LogUtil.Logger.d(...).
     */
    public static final LogUtil Logger = new LogUtil();

    public static void init(boolean isDebug, boolean isDebugNetwork) {
        // Only the first call takes effect; later calls leave both flags as they were.
        if (!once) {
            once = true;
            LogUtil.isDebug = isDebug;
            NetworkConfig.debugLog = isDebugNetwork;
        }
    }

    @FunctionalInterface
    public interface MessageSupplier {
        String get();
    }

    public static void d(String tag, MessageSupplier supplier) {
        // The supplier is not called while debug is off, so a costly message costs nothing then.
        if (isDebug) {
            String message = supplier.get();
            d(tag, message);
        }
    }

    public static void splitOut(String tag, MessageSupplier supplier) {
        if (isDebug) {
            String message = supplier.get();
            splitOut(tag, message);
        }
    }

    public static void splitOut(String tag, String message) {
        if (isDebug) {
            final int max = 3 * 1024;
            boolean hasMore = false;
            // Logs 3072-character pieces until at most 3072 remain, then logs the rest. For
            // example, 7000 characters become 3072, 3072 and 856.
            do {
                if (message.length() > max) {
                    d(tag, message.substring(0, max));
                    hasMore = true;
                    message = message.substring(max);
                } else {
                    hasMore = false;
                }
            } while (hasMore);
            d(tag, message);
        }
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }
}
