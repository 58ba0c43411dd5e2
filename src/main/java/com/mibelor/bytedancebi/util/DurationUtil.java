package com.mibelor.bytedancebi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Durations for BI events, which report them in whole seconds.
 */
public class DurationUtil {

    /**
     * Milliseconds to seconds, rounded; a negative span counts as 0.
     */
    public static long format(long millis) {
        return millis <= 0 ? 0 : Math.round(millis / 1000.0);
    }

    public static long formatDuration(long millis) {
        return format(millis);
    }

    public static long toDuration(long millis) {
        return format(millis);
    }

    /**
     * Nanoseconds (a System.nanoTime span) to seconds, rounded.
     */
    public static long toSeconds(long nanos) {
        return nanos <= 0 ? 0 : Math.round(nanos / (double) TimeUnit.SECONDS.toNanos(1));
    }

    /**
     * Milliseconds since startTime (a System.currentTimeMillis value); 0 when it was not set.
     */
    public static long elapsed(long startTime) {
        return startTime <= 0 ? 0 : Math.max(0, System.currentTimeMillis() - startTime);
    }

    /**
     * Seconds since startTime (a System.currentTimeMillis value); 0 when it was not set.
     */
    public static long getDuration(long startTime) {
        return format(elapsed(startTime));
    }

    public static long calculate(long startTime) {
        return getDuration(startTime);
    }

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
