/*
 * Formats a timestamp as a date string with the year, month and day.
 */
package com.android.admodule.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String getTimeToDay(Long time){
        //秒级时间戳转为毫秒
        if(("1520864786000".length() - time.toString().length()) >= 3) {
            time = time * 1000;
        }

        SimpleDateFormat  simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

        return simpleDateFormat.format(new Date(time));
    }


}
