package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time helpers: the server's clock (taken from an HTTP Date header and carried forward with the
 * elapsed-realtime clock) and whether the device clock agrees with it, date and duration texts,
 * and ping round-trip times.
 */
public class TimeUtil {

    private static final String SP_NAME = "sp_server_time";
    private static final String KEY_SERVER_TIME = "server_time";
    private static final String KEY_ELAPSED = "server_time_elapsed";
    private static final String KEY_FIRST_START = "first_start_time";

    /**
     * The device clock counts as correct within five minutes of the server's.
     */
    private static final long MAX_CLOCK_DIFF = 5 * 60 * 1000L;

    /**
     * How long the refresh hint stays after its first showing.
     */
    private static final long REFRESH_HINT_PERIOD = 3 * 24 * 60 * 60 * 1000L;

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a server time (ms) read now; 0 (no Date header) clears it.
     */
    public static void setServerTime(Context context, long serverTime) {
        if (context == null) {
            return;
        }
        if (serverTime <= 0) {
            resetServerTime(context);
            return;
        }
        sp(context).edit().putLong(KEY_SERVER_TIME, serverTime)
                .putLong(KEY_ELAPSED, SystemClock.elapsedRealtime()).apply();
    }

    public static void resetServerTime(Context context) {
        if (context == null) {
            return;
        }
        sp(context).edit().remove(KEY_SERVER_TIME).remove(KEY_ELAPSED).apply();
    }

    public static void setSystemTime(Context context, long time) {
        setServerTime(context, time);
    }

    public static void clearSystemTime(Context context) {
        resetServerTime(context);
    }

    /**
     * The server's time now, or the device time when no server time is known or the device has
     * restarted since it was read.
     */
    public static long getServerTime(Context context) {
        if (context == null) {
            return System.currentTimeMillis();
        }
        SharedPreferences sp = sp(context);
        long serverTime = sp.getLong(KEY_SERVER_TIME, 0L);
        long elapsed = sp.getLong(KEY_ELAPSED, 0L);
        long now = SystemClock.elapsedRealtime();
        if (serverTime <= 0 || elapsed <= 0 || now < elapsed) {
            return System.currentTimeMillis();
        }
        return serverTime + (now - elapsed);
    }

    public static long getServerTimeMillis(Context context) {
        return getServerTime(context);
    }

    public static long getCurrentTime(Context context) {
        return getServerTime(context);
    }

    public static long getCurrentTimeMillis(Context context) {
        return getServerTime(context);
    }

    public static long getTimeMillis(Context context) {
        return getServerTime(context);
    }

    public static long getTime(Context context) {
        return getServerTime(context);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * True when the device clock is within five minutes of the server's, or no server time is known.
     */
    public static boolean isTimeCorrect(Context context) {
        return Math.abs(System.currentTimeMillis() - getServerTime(context)) <= MAX_CLOCK_DIFF;
    }

    public static boolean isSystemTimeCorrect(Context context) {
        return isTimeCorrect(context);
    }

    public static boolean isLocalTimeValid(Context context) {
        return isTimeCorrect(context);
    }

    public static boolean isTimeSynced(Context context) {
        return isTimeCorrect(context);
    }

    public static boolean isTimeValid(Context context) {
        return isTimeCorrect(context);
    }

    public static boolean isTimeOk(Context context) {
        return isTimeCorrect(context);
    }

    public static boolean isTimeError(Context context) {
        return !isTimeCorrect(context);
    }

    public static boolean isTimeInvalid(Context context) {
        return !isTimeCorrect(context);
    }

    /**
     * The time of the first call, stored on that call.
     */
    public static long getFirstStartTime(Context context) {
        SharedPreferences sp = sp(context);
        long first = sp.getLong(KEY_FIRST_START, 0L);
        if (first == 0L) {
            first = System.currentTimeMillis();
            sp.edit().putLong(KEY_FIRST_START, first).apply();
        }
        return first;
    }

    public static long getDeadline() {
        return System.currentTimeMillis() + REFRESH_HINT_PERIOD;
    }

    public static long getShowRefreshDate() {
        return getDeadline();
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * A millisecond timestamp given as text; "" when it does not parse.
     */
    public static String formatDate(String time) {
        try {
            return formatDate(Long.parseLong(time));
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String formatTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String getTimeToDay(long time) {
        return formatDate(time);
    }

    public static String padTwoDigits(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return padTwoDigits(seconds / 3600) + ":" + padTwoDigits(seconds % 3600 / 60) + ":" + padTwoDigits(seconds % 60);
    }

    /**
     * Seconds as "N天HH:mm:ss", the day part only when there is one.
     */
    public static String formatSeconds(long seconds) {
        long days = seconds / (24 * 3600);
        String rest = formatDuration(seconds % (24 * 3600));
        return days > 0 ? days + "天" + rest : rest;
    }

    /**
     * Milliseconds left as "HH:mm:ss".
     */
    public static String formatCountdown(long millis) {
        return formatDuration(millis / 1000);
    }

    public static long millisecondeToSeconde(long ms) {
        return ms / 1000;
    }

    public static long toSeconds(long ms) {
        return ms / 1000;
    }

    /**
     * Time passed since a start time (ms), in ms.
     */
    public static long getDuration(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Time from now until an end time (ms), in the given unit; negative once it has passed.
     */
    public static long getDuration(long endTime, TimeUnit unit) {
        return unit.convert(endTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    public static long remainingTime(long endTime, TimeUnit unit) {
        return getDuration(endTime, unit);
    }

    /**
     * Pings a host: {average round trip in ms, ttl, packet loss in percent}; {-1, 0, 100} when the
     * ping fails.
     */
    public static float[] pingStats(String host, int count, float interval, int timeoutSeconds) {
        float[] result = {-1f, 0f, 100f};
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(count),
                    "-i", String.valueOf(interval), "-W", String.valueOf(timeoutSeconds), host});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Pattern ttl = Pattern.compile("ttl=(\\d+)");
            Pattern loss = Pattern.compile("([\\d.]+)% packet loss");
            Pattern rtt = Pattern.compile("= [\\d.]+/([\\d.]+)/");
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = ttl.matcher(line);
                if (m.find()) {
                    result[1] = Float.parseFloat(m.group(1));
                }
                m = loss.matcher(line);
                if (m.find()) {
                    result[2] = Float.parseFloat(m.group(1));
                }
                m = rtt.matcher(line);
                if (m.find()) {
                    result[0] = Float.parseFloat(m.group(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    public static float pingDelay(String host, int count, float interval, int timeoutSeconds) {
        return pingStats(host, count, interval, timeoutSeconds)[0];
    }

    public static float getPingDelay(String host, int count) {
        return pingDelay(host, count, 0.2f, 1);
    }
}
