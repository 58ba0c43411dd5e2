package com.galtenor.kxqp.gs.discover.circle.util;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.ggspace.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 圈子里的时间显示：一小时内显示几分钟前，一天内显示几小时前，三天内显示几天前，更早显示日期；
 * 服务端时间可能以秒或毫秒给出
 */
public final class TimeFormatter {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long ONLINE_WINDOW = 5 * MINUTE;

    private TimeFormatter() {
    }

    public static String format(Context context, long time) {
        return format(context, time, null);
    }

    public static String format(Context context, long time, String dateFormat) {
        return formatAgo(context, toMillis(time), System.currentTimeMillis(), dateFormat);
    }

    /**
     * A creation time with its display pattern.
     */
    public static String formatTime(Context context, long time, String dateFormat) {
        return format(context, time, dateFormat);
    }

    /**
     * How long ago a user was last active, measured against the server's clock.
     */
    public static String formatTime(Context context, long activeTime, long serverTime) {
        if (isOnline(activeTime, serverTime)) {
            return context.getString(R.string.circle_user_online);
        }
        return formatAgo(context, toMillis(activeTime), toMillis(serverTime), null);
    }

    public static boolean isOnline(long activeTime, long serverTime) {
        long delta = toMillis(serverTime) - toMillis(activeTime);
        return activeTime > 0 && delta < ONLINE_WINDOW;
    }

    private static String formatAgo(Context context, long time, long now, String dateFormat) {
        long delta = Math.max(0, now - time);
        if (delta < MINUTE) {
            return context.getString(R.string.circle_time_just_now);
        } else if (delta < HOUR) {
            return context.getString(R.string.circle_time_minutes_ago, (int) (delta / MINUTE));
        } else if (delta < DAY) {
            return context.getString(R.string.circle_time_hours_ago, (int) (delta / HOUR));
        } else if (delta < 3 * DAY) {
            return context.getString(R.string.circle_time_days_ago, (int) (delta / DAY));
        }
        String pattern = TextUtils.isEmpty(dateFormat) ? "yyyy-MM-dd" : dateFormat;
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
        } catch (IllegalArgumentException e) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
        }
    }

    /**
     * Values below 10^12 are taken as seconds.
     */
    private static long toMillis(long time) {
        return time < 1_000_000_000_000L ? time * 1000 : time;
    }
}
