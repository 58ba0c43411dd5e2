/*
 * Small date helpers built on the device's default calendar and time zone, formatting days as
 * yyyy-MM-dd.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import com.galtenor.kxqp.gs.util.TimeUtil;
import com.zero.support.core.AppContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static DateFormat getDateFormat() {
        return createFormat("yyyy-MM-dd");
    }

    /**
     * A new strict formatter is made on each call, so no SimpleDateFormat instance is shared
     * between threads.
     */
    private static DateFormat createFormat(String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        df.setLenient(false);
        return df;
    }

    /**
     * Moves dayCount minus one days from now and sets the time to 23:59:59, keeping the current
     * milliseconds. A count of 1 gives the end of today, 2 the end of tomorrow, and 0 the end of
     * yesterday.
     */
    public static Long getEndOfDayMillis(int dayCount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayCount - 1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }

    public static Long currentMillis() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }


    /**
     * Formats the server time in the device's time zone.
     */
    public static String getServerDate() {
        DateFormat df = getDateFormat();
        long time = TimeUtil.getServerTime(AppContext.getApplication());
        return df.format(time);
    }

    public static String getToday() {
        return getDateFormat().format(new Date());
    }
}
