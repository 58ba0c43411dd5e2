/*
 * Tells whether a given number of local calendar days has begun since a timestamp, counting from
 * that day's midnight rather than from the timestamp itself.
 */
package com.android.admodule.util;

import java.util.TimeZone;

public class DailyTimeUtil {

    public static boolean isDaysPassed(long timeInMills, int days) {
        int timeZoneOffset = TimeZone.getDefault().getRawOffset();
        //加上时区偏移，按本地时间计算当天零点
        long timeOfDay = timeInMills + timeZoneOffset;
        //一天的毫秒数
        long timeOfDayStart = 24L * 60 * 60 * 1000;
        //当天零点的时间戳，毫秒
        timeInMills = timeInMills - timeOfDay % timeOfDayStart;
        // days = 1 is true from that same midnight on; days = 2 is true only after the next one.
        return System.currentTimeMillis() >= (timeInMills + (days - 1) * 24L * 60 * 60 * 1000);
    }
}
