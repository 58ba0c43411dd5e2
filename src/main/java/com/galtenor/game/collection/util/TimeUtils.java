package com.galtenor.game.collection.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

/**
 * Time texts of the collection comments.
 */
public class TimeUtils {

    /**
     * time is a Unix time in seconds (or milliseconds); it is shown relative to now, such as
     * "5 minutes ago". Any other text is shown as it is.
     */
    public static String formatTime(Context context, String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        long value;
        try {
            value = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return time;
        }
        long millis = value < 100000000000L ? value * 1000 : value;
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
