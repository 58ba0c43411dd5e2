package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.app.util.device.DeviceInfoUtil;
import com.zero.support.core.AppContext;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 设备号与最近游玩的游戏：游戏结束时记录包名，推荐位按最近游玩顺序读取
 */
public class DeviceIdHelper {
    private static final String PREFS = "device_id_helper";
    private static final String KEY_LAST_APPS = "last_app_json";
    private static final int MAX_LAST_APPS = 10;

    public static String getDeviceId(Context context) {
        return DeviceInfoUtil.getDeviceId(context);
    }

    /** 游戏内使用的设备号，与本机设备号相同 */
    public static String getDeviceId(String pkg) {
        return getDeviceId(AppContext.getApplication());
    }

    /** 最近游玩的包名 JSON 数组，最新的在前 */
    public static String getLastAppJson(Context context) {
        return prefs(context).getString(KEY_LAST_APPS, "[]");
    }

    /** 记录一次游玩：包名移到最前 */
    public static synchronized void uploadDeviceId(Context context, String pkg) {
        if (pkg == null || pkg.isEmpty()) {
            return;
        }
        JSONArray result = new JSONArray();
        result.put(pkg);
        try {
            JSONArray old = new JSONArray(getLastAppJson(context));
            for (int i = 0; i < old.length() && result.length() < MAX_LAST_APPS; i++) {
                String item = old.getString(i);
                if (!pkg.equals(item)) {
                    result.put(item);
                }
            }
        } catch (JSONException ignored) {
            // 旧数据损坏时只保留本次
        }
        prefs(context).edit().putString(KEY_LAST_APPS, result.toString()).apply();
    }

    /** 记录一次游玩及其累计时长 */
    public static void uploadDeviceIdWithTime(Context context, String pkg, long time) {
        if (pkg == null || pkg.isEmpty() || time <= 0) {
            return;
        }
        SharedPreferences sp = prefs(context);
        sp.edit().putLong("time_" + pkg, sp.getLong("time_" + pkg, 0L) + time).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
