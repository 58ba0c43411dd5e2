/*
 * Turns a past timestamp in seconds into short display text. It subtracts the timestamp from the
 * current time, or from a given now, and picks a band: under 60 seconds, under an hour, under a
 * day, or beyond. Past a day, the three-argument convertTime falls back to a caller-supplied
 * string and convertTimeForCoGamer to a fixed offline label. The two-argument convertTime keeps
 * counting in days, 30-day months and 360-day years. isOnline applies the same 60-second threshold
 * as the online label.
 */
package com.galtenor.kxqp.gs.discover.circle.util;

import android.content.Context;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class DisplayTimeUtil {
    /**
     * 一天内显示相对时间（刚刚 / n分钟前 / n小时前），超过一天返回 pTimeStr
     *
     * @param commentTime 秒
     */
    public static String convertTime(Context context, long commentTime, String pTimeStr) {
        long commentMills = commentTime;
        // Milliseconds are divided down to seconds to match commentTime. A timestamp in the future
        // gives a negative difference and lands in the first band.
        long nowMills = System.currentTimeMillis() / 1000;
        long diffMills = nowMills - commentMills;
        if (diffMills < 60) {
            //刚刚
            return ResourceUtil2.getString(context, "comment_item_time_seconds_ago");
        } else if (diffMills < 3600) {
            diffMills = diffMills / 60;
            //n分钟前
            return String.format(ResourceUtil2.getString(context, "comment_item_time_minutes_ago"), diffMills);
        } else if (diffMills < 86400) {
            //小时
            diffMills = diffMills / 60;
            // Integer division truncates: a difference of 7500 s becomes 125 minutes, then 2, so
            // it reads as 2 hours.
            diffMills = diffMills / 60;
            return String.format(ResourceUtil2.getString(context, "comment_item_time_hours_ago"), diffMills);
        } else {
            // Past 86400 s the relative form stops, and the caller's preformatted string is
            // returned unchanged.
            return pTimeStr;
        }
    }

    /**
     * 用户在线状态文案
     * @param context
     * @param commentTime 秒
     * @param timenow   秒，为 0 时取当前时间
     * @return
     */
    public static String convertTimeForCoGamer(Context context, long commentTime, long timenow) {
        long commentMills = commentTime;
        long nowMills;
        // A timenow of 0 means use the clock, so a caller cannot pass epoch zero as an explicit
        // now.
        if (timenow == 0) {
            nowMills = System.currentTimeMillis() / 1000;
        } else {
            nowMills = timenow;
        }

        long diffMills = nowMills - commentMills;
        if (diffMills < 60) {
            //在线
            return ResourceUtil2.getString(context, "user_status_online");
        } else if (diffMills < 3600) {
            diffMills = diffMills / 60;
            //n分钟前
            return String.format(ResourceUtil2.getString(context, "user_status_offline_format"), diffMills);
        } else if (diffMills < 86400) {
            //小时
            diffMills = diffMills / 60;
            diffMills = diffMills / 60;
            return String.format(ResourceUtil2.getString(context, "user_status_offline_format_hour"), diffMills);
        } else {
            // Anything a day or older shows only the generic offline label, with no count.
            return ResourceUtil2.getString(context, "user_status_offline");
        }
    }

    public static boolean isOnline(long commentTime, long timeNow) {
        long nowMills = commentTime;
        long commentMills;
        if (timeNow == 0) {
            commentMills = System.currentTimeMillis() / 1000;
        } else {
            commentMills = timeNow;
        }

        // nowMills here holds commentTime and commentMills holds the reference time, so the
        // difference is reference minus commentTime, as in convertTimeForCoGamer. A timeNow of 0
        // again means use the clock.
        long diffMills = commentMills - nowMills;
        if (diffMills < 60) {
            //在线
            return true;
        }
        return false;
    }

    /**
     * Unlike the three-argument overload, this keeps going past a day: under 2592000 s (30 days)
     * shows days, under 31104000 s (12 × 30 days) shows months.
     */
    public static String convertTime(Context context, long commentTime) {
        // Reads strings through R resources directly, unlike the other two formatters, which look
        // them up by name through ResourceUtil2.
        long commentMills = commentTime;
        long nowMills = System.currentTimeMillis() / 1000;
        long diffMills = nowMills - commentMills;
        if (diffMills < 60) {
            //刚刚
            return (context.getString(R.string.comment_item_time_seconds_ago));
        } else if (diffMills < 3600) {
            diffMills = diffMills / 60;
            //n分钟前
            return String.format(context.getString(R.string.comment_item_time_minutes_ago), diffMills);
        } else if (diffMills < 86400) {
            //小时
            diffMills = diffMills / 60;
            diffMills = diffMills / 60;
            return String.format(context.getString(R.string.comment_item_time_hours_ago), diffMills);
        } else if (diffMills < 2592000) {
            //天前
            diffMills = diffMills / 60;
            diffMills = diffMills / 60;
            // For example, 200000 s gives 3333 minutes, 55 hours, then 2 days.
            diffMills = diffMills / 24;
            return String.format(context.getString(R.string.comment_item_time_days_ago), diffMills);
        } else if (diffMills < 31104000) {
            //月前
            diffMills = diffMills / 60;
            diffMills = diffMills / 60;
            diffMills = diffMills / 24;
            // A month is counted as 30 days, so the months band ends at 31104000 s and its count
            // runs from 1 to 11.
            diffMills = diffMills / 30;
            return String.format(context.getString(R.string.comment_item_time_months_ago), diffMills);
        } else {
            //年前
            diffMills = diffMills / 60;
            diffMills = diffMills / 60;
            diffMills = diffMills / 24;
            diffMills = diffMills / 30;
            // Years are 12 of these 30-day months: 40000000 s gives 666666 minutes, 11111 hours,
            // 462 days, 15 months, then 1 year.
            diffMills = diffMills / 12;
            return String.format(context.getString(R.string.comment_item_time_years_ago), diffMills);
        }
    }
}
