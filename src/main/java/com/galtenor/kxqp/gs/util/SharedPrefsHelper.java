/*
 * Wraps one named SharedPreferences file per instance. Each static factory creates a new helper on
 * the application context. Instance getters and putters first check whether a file was opened,
 * then read or write through it. A helper built with a null context has no file: its getters
 * return the given default, its putters do nothing and return this, and contains reports false.
 * Static groups of keys cover upgrade info, download state in "sp_op_upgrade_down" and an app
 * status bitmask in "sp_cache_app_status"; most putters apply asynchronously, while the *Commit
 * variants, saveUpgradeInfo and clear write synchronously.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class SharedPrefsHelper {

    /**
     * Null when the helper was built with a null context. registerListener, unregisterListener,
     * getUpgradeInfo and saveDownloadState use it without a check, so they need a non-null
     * context.
     */
    private SharedPreferences prefs;

    private SharedPrefsHelper(Context context, String name) {
        if (context == null) {
            return;
        }

        // Prefers the application context and falls back to the given one when that returns null.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }

        prefs = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Makes a new helper on each call; the platform caches SharedPreferences per name, so repeated
     * opens share one in-memory copy of the file.
     */
    public static SharedPrefsHelper open(Context context, String name) {
        return new SharedPrefsHelper(context, name);
    }

    /**
     * This method and get, getHelper, getSp, getSpUtil and of are synonyms for open.
     */
    public static SharedPrefsHelper getInstance(Context context, String name) {
        return open(context, name);
    }

    public static SharedPrefsHelper get(Context context, String name) {
        return open(context, name);
    }

    public static SharedPrefsHelper getHelper(Context context, String name) {
        return open(context, name);
    }

    public static SharedPrefsHelper getSp(Context context, String name) {
        return open(context, name);
    }

    public static SharedPrefsHelper getSpUtil(Context context, String name) {
        return open(context, name);
    }

    public static SharedPrefsHelper of(Context context, String name) {
        return open(context, name);
    }

    /**
     * Returns null when context is null, since no file is opened.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return open(context, name).getPreferences();
    }

    /**
     * The static one-shot helpers open the file on each call and delegate; putInt and putLong
     * apply asynchronously.
     */
    public static long getLong(Context context, String name, String key, long defValue) {
        return open(context, name).getLong(key, defValue);
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return open(context, name).getString(key, defValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        open(context, name).putInt2(key, value);
    }

    public static void putLong(Context context, String name, String key, long value) {
        open(context, name).putLong3(key, value);
    }

    public static void remove(Context context, String name, String key) {
        open(context, name).remove(key);
    }

    /**
     * The app's default preferences file.
     */
    public static SharedPrefsHelper getInstance(Context context) {
        // Uses the name the platform gives default preferences; with a null context the name does
        // not matter, because the constructor returns before opening anything.
        return open(context, context == null ? "" : context.getPackageName() + "_preferences");
    }

    /**
     * The platform keeps listeners only weakly, so the caller must hold its own reference for
     * callbacks to keep arriving.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * 保存apk更新信息
     */
    public SharedPrefsHelper saveUpgradeInfo(String version, String versionCode, String url, String showDialog,
        String content, String size, String type, String author, boolean isTextShow) {
        if (prefs == null) {
            return this;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("", version);
        editor.putString("serverVersionCode", versionCode);
        editor.putString("apkUrl", url);
        editor.putString("content", content);
        editor.putBoolean("", isTextShow);
        editor.putString("type", type);
        editor.putString("", author);

        // showDialog is written only when non-empty, so an earlier stored value survives an empty
        // update.
        if (!TextUtils.isEmpty(showDialog)) {
            editor.putString("showDialog", showDialog);
        }
        if (size != null && size.length() > 0) {
            try {
                // parseInt runs before either size key is written, so a size beyond int range such
                // as "3000000000" throws, is caught, and leaves both size keys unchanged.
                editor.putFloat("size", Integer.parseInt(size));
                editor.putLong("size_long", Long.parseLong(size));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // commit blocks until the file is written, unlike the apply used by most putters.
        editor.commit();
        return this;
    }

    /**
     * 获取apk更新信息
     */
    public Bundle getUpgradeInfo() {
        // Missing keys come back as "", 0f and 0L, so a reader cannot tell a stored empty value
        // from an absent one.
        Bundle bundle = new Bundle();
        bundle.putString("", prefs.getString("", ""));
        bundle.putString("serverVersionCode", prefs.getString("serverVersionCode", ""));
        bundle.putString("apkUrl", prefs.getString("apkUrl", ""));
        bundle.putString("showDialog", prefs.getString("showDialog", ""));
        bundle.putString("content", prefs.getString("content", ""));
        bundle.putFloat("size", prefs.getFloat("size", 0f));
        bundle.putLong("size_long", prefs.getLong("size_long", 0L));
        bundle.putString("type", prefs.getString("type", ""));
        bundle.putString("", prefs.getString("", ""));
        bundle.putShort("", (short) (prefs.getBoolean("", false) ? 1 : 0));
        return bundle;
    }

    /**
     * 保存下载app的状态
     */
    public static void saveDownloadState(Context context, String version, long size, int state) {
        SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(context, "sp_op_upgrade_down");

        SharedPreferences.Editor editor = prefsHelper.prefs.edit();
        // Passing Integer.MAX_VALUE as size keeps the stored size, letting a caller update only
        // the state.
        if (size != Integer.MAX_VALUE) {
            editor.putLong("op_upgrade_download_size", size);
        }
        editor.putInt("op_upgrade_download_state", state).putString("", version);
        editor.apply();
    }

    /**
     * 获取下载状态
     */
    public static Bundle getDownloadState(Context context) {
        SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(context, "sp_op_upgrade_down");
        Bundle bundle = new Bundle();
        // Defaults are a size of -1 and a state of 0 when nothing was saved.
        bundle.putLong("op_upgrade_download_size", prefsHelper.getLong("op_upgrade_download_size", -1L));
        bundle.putInt("op_upgrade_download_state", prefsHelper.getInt("op_upgrade_download_state", 0));
        bundle.putString("", prefsHelper.getString("", ""));
        return bundle;
    }

    /**
     * 清除下载状态
     */
    public static void clearDownloadState(Context context) {
        // Goes through remove, which skips keys that are not present and applies asynchronously.
        SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(context, "sp_op_upgrade_down");
        prefsHelper.remove("op_upgrade_download_size");
        prefsHelper.remove("");
        prefsHelper.remove("op_upgrade_download_state");
    }

    /**
     * 添加缓存用app内部状态,不能覆盖，只能新增
     *
     * @return true表示有新增，false表示没有新增
     */
    public static boolean addCacheAppStatus(Context context, int status) {
        // status is treated as bit flags ORed into "sp_key_status", so stored bits are only ever
        // added, never cleared.
        SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(context, "sp_cache_app_status");
        int oldPayStatus = prefsHelper.getInt("sp_key_status", 0);
        int newPayStatus = oldPayStatus | status;
        Log.d("SharedPrefsHelper", "putCacheAppStatus,oldstatus=" + oldPayStatus +
            ",newStatus=" + newPayStatus + ",statusWaitToAdd = " + status);
        // True when status has a bit the stored value lacks. With old 0b0101 and status 0b0010 it
        // writes 0b0111 and returns true; a status of 0b0100 or 0 writes nothing and returns
        // false.
        if ((oldPayStatus & status) != status) {
            prefsHelper.putInt2("sp_key_status", newPayStatus);
            // Only a newly added bit triggers preLoadPackage(true) on PackageManagerHelper.
            com.galtenor.kxqp.gs.util.PackageManagerHelper.getInstance(context).preLoadPackage(true);
            return true;
        }
        return false;
    }

    /**
     * apply queues the write and returns at once; putIntAsync does the same, while putIntCommit
     * blocks until the write completes.
     */
    public SharedPrefsHelper putInt2(String key, int value) {
        if (prefs == null) {
            return this;
        }

        prefs.edit().putInt(key, value).apply();
        return this;
    }

    public SharedPrefsHelper putIntCommit(String key, int value) {
        if (prefs == null) {
            return this;
        }

        prefs.edit().putInt(key, value).commit();
        return this;
    }

    public SharedPrefsHelper putIntAsync(String key, int value) {
        if (prefs == null) {
            return this;
        }

        prefs.edit().putInt(key, value).apply();
        return this;
    }

    public int getInt(String key, int def) {
        if (prefs == null) {
            return def;
        }

        return prefs.getInt(key, def);
    }

    public SharedPrefsHelper putLong3(String key, long value) {
        if (prefs == null) {
            return this;
        }

        prefs.edit().putLong(key, value).apply();
        return this;
    }

    /**
     * A long literal default picks this overload, which boxes and delegates; the Long overload
     * unboxes defValue, so it must not be null.
     */
    public long getLong(String key, long defValue) {
        return getLong(key, Long.valueOf(defValue));
    }

    public long getLong(String key, Long defValue) {
        if (prefs == null) {
            return defValue;
        }

        return prefs.getLong(key, defValue);
    }

    public SharedPrefsHelper putFloat2(String key, float value) {
        if (prefs == null) {
            return this;
        }

        prefs.edit().putFloat(key, value).apply();
        return this;
    }

    /**
     * defValue is unboxed by the platform call, so it must not be null when a file is open.
     */
    public Float getFloat(String key, Float defValue) {
        if (prefs == null) {
            return defValue;
        }

        return prefs.getFloat(key, defValue);
    }

    public SharedPrefsHelper putBoolean2(String key, boolean value) {
        if (prefs == null) {
            return this;
        }

        prefs.edit().putBoolean(key, value).apply();
        return this;
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (prefs == null) {
            return defValue;
        }

        return prefs.getBoolean(key, defValue);
    }

    public SharedPrefsHelper putString3(String key, String value) {
        if (prefs == null) {
            return this;
        }

        prefs.edit().putString(key, value).apply();
        return this;
    }

    public String getString(String key, String defValue) {
        if (prefs == null) {
            return defValue;
        }

        return prefs.getString(key, defValue);
    }

    public SharedPrefsHelper putStringSet2(String key, Set<String> value) {
        if (prefs == null) {
            return this;
        }

        prefs.edit().putStringSet(key, value).apply();
        return this;
    }

    public Set<String> getStringSet(String key, Set<String> defValue) {
        if (prefs == null) {
            return defValue;
        }

        return prefs.getStringSet(key, defValue);
    }

    public SharedPrefsHelper putStringCommit(String key, String value) {
        if (prefs == null) {
            return this;
        }

        prefs.edit().putString(key, value).commit();
        return this;
    }

    /**
     * Null rather than an empty map when no file is open.
     */
    public Map<String, ?> getAll() {
        if (prefs == null) {
            return null;
        }

        return prefs.getAll();
    }

    /**
     * contains already returns false without a file, so a missing key or file makes no editor;
     * removal is applied asynchronously.
     */
    public void remove(String key) {
        if (contains(key) && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public void removeCommit(String key) {
        if (contains(key) && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public boolean contains(String key) {
        if (prefs == null) {
            return false;
        }

        return prefs.contains(key);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Returns the commit result, and false when no file is open.
     */
    public boolean clear() {
        if (prefs == null) {
            return false;
        }

        return prefs.edit().clear().commit();
    }

    public boolean isEmpty() {
        if (prefs == null) {
            return true;
        }
        Map allData = prefs.getAll();
        // True with no file, or when the file holds no entries.
        return allData == null || allData.size() == 0;
    }

    /**
     * put, putInt and applyInt all end in putInt2; the other unnumbered put methods likewise map
     * onto their numbered variants, so all of them apply asynchronously.
     */
    public SharedPrefsHelper put(String key, int value) {
        return putInt(key, value);
    }

    public SharedPrefsHelper putInt(String key, int value) {
        return putInt2(key, value);
    }

    public SharedPrefsHelper applyInt(String key, int value) {
        return putInt2(key, value);
    }

    public SharedPrefsHelper putLong(String key, long value) {
        return putLong3(key, value);
    }

    public SharedPrefsHelper putFloat(String key, float value) {
        return putFloat2(key, value);
    }

    public SharedPrefsHelper putBoolean(String key, boolean value) {
        return putBoolean2(key, value);
    }

    public SharedPrefsHelper putString(String key, String value) {
        return putString3(key, value);
    }

    public SharedPrefsHelper putStringSet(String key, Set<String> value) {
        return putStringSet2(key, value);
    }
}
