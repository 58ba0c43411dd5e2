package com.galtenor.kxqp.bitmap.bean;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 本地保存的更新数据与下载标记
 */
public class ResponseData {
    private static final String SP_NAME = "response_data";
    private static final String KEY_UPDATE_DATA = "update_data";
    private static final String KEY_UPDATE_NO_PROP = "update_no_prop_data";
    private static final String KEY_UPDATE_IGNORE = "update_ignore_data";
    private static final String KEY_DOWNLOAD_GP = "download_gp_data";
    private static final String KEY_CLICK_DOWNLOAD = "click_download_pkg";
    private static final String KEY_START_DOWNLOAD = "start_download_pkg";
    private static final String KEY_UPDATE_PULL_TIME = "update_info_pull_time";
    /** 更新信息拉取间隔 */
    private static final long UPDATE_PULL_INTERVAL = 60 * 60 * 1000L;

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static JSONObject getObject(Context context, String key) {
        try {
            return new JSONObject(sp(context).getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONArray getUpdateData(Context context) {
        try {
            return new JSONArray(sp(context).getString(KEY_UPDATE_DATA, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void saveUpdateData(Context context, JSONArray data) {
        sp(context).edit().putString(KEY_UPDATE_DATA, data == null ? "[]" : data.toString()).apply();
    }

    public static JSONObject getUpdateNoPropData(Context context) {
        return getObject(context, KEY_UPDATE_NO_PROP);
    }

    public static void saveUpdateNoPropData(Context context, JSONObject data) {
        sp(context).edit().putString(KEY_UPDATE_NO_PROP, data == null ? "{}" : data.toString()).apply();
    }

    public static JSONObject getUpdateIgnoreData(Context context) {
        return getObject(context, KEY_UPDATE_IGNORE);
    }

    public static void saveUpdateIgnoreData(Context context, JSONObject data) {
        sp(context).edit().putString(KEY_UPDATE_IGNORE, data == null ? "{}" : data.toString()).apply();
    }

    /** 取消对该包的忽略更新 */
    public static void removeIgnoreByPkg(Context context, String pkg) {
        JSONObject ignore = getUpdateIgnoreData(context);
        ignore.remove(pkg);
        saveUpdateIgnoreData(context, ignore);
    }

    public static JSONObject getDownLoadGPData(Context context) {
        return getObject(context, KEY_DOWNLOAD_GP);
    }

    public static void saveDownLoadGPData(Context context, JSONObject data) {
        sp(context).edit().putString(KEY_DOWNLOAD_GP, data == null ? "{}" : data.toString()).apply();
    }

    public static Set<String> getClickDownloadPkg(Context context) {
        return new HashSet<>(sp(context).getStringSet(KEY_CLICK_DOWNLOAD, new HashSet<String>()));
    }

    public static void saveClickDownloadPkg(Context context, String pkg, boolean add) {
        savePkg(context, KEY_CLICK_DOWNLOAD, pkg, add);
    }

    public static Set<String> getStartDownloadPkg(Context context) {
        return new HashSet<>(sp(context).getStringSet(KEY_START_DOWNLOAD, new HashSet<String>()));
    }

    public static void saveStartDownloadPkg(Context context, String pkg, boolean add) {
        savePkg(context, KEY_START_DOWNLOAD, pkg, add);
    }

    private static void savePkg(Context context, String key, String pkg, boolean add) {
        Set<String> set = new HashSet<>(sp(context).getStringSet(key, new HashSet<String>()));
        if (add) {
            set.add(pkg);
        } else {
            set.remove(pkg);
        }
        sp(context).edit().putStringSet(key, set).apply();
    }

    public static boolean isNeedPullUpdateInfo(Context context) {
        long last = sp(context).getLong(KEY_UPDATE_PULL_TIME, 0L);
        return System.currentTimeMillis() - last >= UPDATE_PULL_INTERVAL;
    }

    public static void saveUpdateInfoPullTime(Context context, long time) {
        sp(context).edit().putLong(KEY_UPDATE_PULL_TIME, time).apply();
    }
}
