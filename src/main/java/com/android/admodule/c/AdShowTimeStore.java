package com.android.admodule.c;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Keeps, in the "ad_config" file, how many times each ad platform showed today and when each
 * platform, and any platform, last showed. A count stored on another day reads as 0.
 */
public class AdShowTimeStore {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    private static int dayOf(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static void setTodayShowTime(Context context, int showTime, int adPlat) {
        getSp(context).edit()
                .putInt("ad_plat_today_show_time_" + adPlat, showTime)
                .putInt("ad_plat_today_show_day_" + adPlat, dayOf(System.currentTimeMillis()))
                .apply();
    }

    public static int getTodayShowedTime(Context context, long timeNow, int adPlat) {
        SharedPreferences sp = getSp(context);
        if (sp.getInt("ad_plat_today_show_day_" + adPlat, 0) != dayOf(timeNow)) {
            return 0;
        }
        return sp.getInt("ad_plat_today_show_time_" + adPlat, 0);
    }

    public static void setPlatLastTime(Context context, long timeNow, int adPlat) {
        getSp(context).edit().putLong("ad_plat_last_time_" + adPlat, timeNow).apply();
    }

    public static void setCommonLastTime(Context context, long timeNow) {
        getSp(context).edit().putLong("ad_common_last_time", timeNow).apply();
    }
}
