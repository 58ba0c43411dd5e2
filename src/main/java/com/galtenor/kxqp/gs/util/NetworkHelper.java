package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network state and the server's daily-task window, kept in the "switcher" preferences beside
 * SwitchConfig's switches.
 */
public class NetworkHelper {

    private static final String dailyTaskStartKey = "switcher_daily_task_start_date";
    private static final String dailyTaskEndKey = "switcher_daily_task_end_date";
    private static final String dailyTaskShowKey = "switcher_daily_task_show";

    public static boolean isNetworkAvailable(Context context) {
        return NetworkStateUtils.isNetworkAvailable(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("switcher", Context.MODE_PRIVATE);
    }

    /**
     * Stores the dailyTask block of a switch answer. A missing block hides the task; a malformed
     * one leaves the stored values unchanged. isShow must be exactly 1 to show the task.
     */
    public static void applyServerData(Context context, JSONObject data) {
        if (context == null || data == null) {
            return;
        }
        if (!data.has("dailyTask")) {
            prefs(context).edit().putString(dailyTaskStartKey, "").putString(dailyTaskEndKey, "")
                    .putBoolean(dailyTaskShowKey, false).apply();
            return;
        }
        try {
            JSONObject dailyTask = data.getJSONObject("dailyTask");
            String startDate = dailyTask.getString("startDate");
            String endDate = dailyTask.getString("endDate");
            boolean show = dailyTask.getInt("isShow") == 1;
            prefs(context).edit().putString(dailyTaskStartKey, startDate).putString(dailyTaskEndKey, endDate)
                    .putBoolean(dailyTaskShowKey, show).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getDailyTaskStartDate(Context context) {
        return prefs(context).getString(dailyTaskStartKey, "");
    }

    public static String getDailyTaskEndDate(Context context) {
        return prefs(context).getString(dailyTaskEndKey, "");
    }

    public static boolean isDailyTaskShow(Context context) {
        return prefs(context).getBoolean(dailyTaskShowKey, false);
    }
}
