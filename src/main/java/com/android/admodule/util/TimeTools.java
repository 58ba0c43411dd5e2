/*
 * Tests whether the current time has reached local midnight of day N after an install time.
 */
package com.android.admodule.util;

import java.util.TimeZone;

public class TimeTools {
    /**
     * 用于判断安装后是否已经超过n天
     * @param days 这个days是从1开始计数
     */
    public static boolean isAfterSomeDays(long installTime, int days) {
        // Raw offset ignores daylight saving, so this remainder is the milliseconds past local
        // midnight.
        long dayBeginTime = (installTime + TimeZone.getDefault().getRawOffset()) % (24 * 60 * 60 * 1000);
        dayBeginTime = installTime - dayBeginTime;
        if (System.currentTimeMillis() >= (dayBeginTime + (days - 1) * 24L * 60 * 60 * 1000))
            return true;
        return false;
    }
}
