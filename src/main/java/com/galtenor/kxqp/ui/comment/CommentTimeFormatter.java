package com.galtenor.kxqp.ui.comment;

import android.content.Context;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * Turns a timestamp in seconds into a localized "time ago" string.
 */
public class CommentTimeFormatter {
    // 时间格式化函数，参数为从 1970 年 1 月 1 日到现在经过的秒数
    public static String formatTimeAgo(Context context, long timeFrom1970s) {
        // The argument is in seconds, so milliseconds are divided down before subtracting.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        // 计算从 timeFrom1970 到现在经过的秒数
        long elapsedTimeSeconds = currentTimeSeconds - timeFrom1970s;

        // 秒
        if (elapsedTimeSeconds < 60) {
            // Negative elapsed times, from timestamps in the future, also land here.
            return ResourceUtil2.getString(context, "comment_item_time_seconds_ago");
        }

        // 分钟
        if (elapsedTimeSeconds < 60 * 60) {
            return String.format(ResourceUtil2.getString(context, "comment_item_time_minutes_ago"), elapsedTimeSeconds / 60);
        }

        // 小时
        if (elapsedTimeSeconds < 24 * 60 * 60) {
            return String.format(ResourceUtil2.getString(context, "comment_item_time_hours_ago"),elapsedTimeSeconds / 60 / 60);
        }

        // 天
        if (elapsedTimeSeconds < 30 * 24 * 60 * 60) {
            return String.format(ResourceUtil2.getString(context, "comment_item_time_days_ago"), (elapsedTimeSeconds / 60 / 60 / 24));
        }

        // 月
        if (elapsedTimeSeconds < 360 * 24 * 60 * 60) {
            // A month counts as 30 days; this branch covers up to 360 days, e.g. 90 days gives
            // 3. Past that, years are days divided by 360, so the result is at least 1.
            return String.format(ResourceUtil2.getString(context, "comment_item_time_months_ago") ,elapsedTimeSeconds / 60 / 60 / 24 / 30);
        }

        // 年
        return String.format(ResourceUtil2.getString(context, "comment_item_time_years_ago"), (elapsedTimeSeconds / 60 / 60 / 24 / 360));
    }
}
