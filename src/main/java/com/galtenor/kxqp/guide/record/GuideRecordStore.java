package com.galtenor.kxqp.guide.record;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts how many times each guide has been shown, by key.
 */
public class GuideRecordStore {
    private static final String PREFS = "sp_guide_record";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getShownCount(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /** True while the guide has never been shown. */
    public static boolean shouldShow(Context context, String key) {
        return getShownCount(context, key) <= 0;
    }

    /** True while the guide has been shown fewer than {@code limit} times. */
    public static boolean shouldShowWithinLimit(Context context, String key, int limit) {
        return getShownCount(context, key) < limit;
    }

    public static void markShown(Context context, String key) {
        setShownCount(context, key, getShownCount(context, key) + 1);
    }

    public static void setShownCount(Context context, String key, int count) {
        prefs(context).edit().putInt(key, count).apply();
    }
}
