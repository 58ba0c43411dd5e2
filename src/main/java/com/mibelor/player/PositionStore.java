package com.mibelor.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Remembers where each video was left off, by its url, so playback resumes there.
 */
public final class PositionStore {
    private static final String SP_NAME = "video_play_position";

    private PositionStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void savePlayPosition(Context context, String url, long position) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        prefs(context).edit().putLong(url, position).apply();
    }

    /**
     * @return the saved position in ms, or 0 when none was saved
     */
    public static long getPlayPosition(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return 0L;
        }
        return prefs(context).getLong(url, 0L);
    }

    /**
     * Formats a time in ms as mm:ss, or hh:mm:ss from one hour on.
     */
    public static String formatTime(long milliseconds) {
        if (milliseconds <= 0) {
            return "00:00";
        }
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
