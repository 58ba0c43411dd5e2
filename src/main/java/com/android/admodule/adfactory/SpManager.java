/*
 * Gives one access point to SharedPreferences that only opens the two allow-listed file names and
 * caches each opened instance by name. All put and get helpers go through getPrefs. When it
 * returns null (null context, empty name or a name not on the list), writes are dropped silently
 * and reads return the caller's default. The write helpers choose between a blocking commit and an
 * asynchronous apply.
 */
package com.android.admodule.adfactory;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description:统一的sp (SharedPreferences) 管理器</p>
 */
public class SpManager {

    /**
     * Static and shared by all callers for the life of the process; filled only by getPrefs.
     */
    private static Map<String, SharedPreferences> spCache = new HashMap<>();
    /**
     * When true, getPrefs skips the cache lookup and opens the file again, but still stores the
     * result in the cache.
     */
    public static boolean disableCache = false;

    /**
     * Any file name not in this list makes getPrefs return null, so reads fall back to their
     * defaults and writes are ignored.
     */
    private static final String[] allowedFileNames = new String[]{
            "ad_client_config",
            "ad_config",
    };

    public static void putString2(Context context, String filename, String key, String value) {
        putStringCommit(context, filename, key, value, false);
    }

    /**
     * With commit true, the write blocks until it reaches disk; with false, apply updates memory
     * at once and writes in the background.
     */
    public static void putStringCommit(Context context, String filename, String key, String value, boolean commit) {
        SharedPreferences prefs = getPrefs(context, filename);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit().putString(key, value);
            if (commit) {
                editor.commit();
            } else {
                editor.apply();
            }
        }
    }

    public static void putLong2(Context context, String filename, String key, long value) {
        putLongCommit(context, filename, key, value, false);
    }

    public static void putLongCommit(Context context, String filename, String key, long value, boolean commit) {
        SharedPreferences prefs = getPrefs(context, filename);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit().putLong(key, value);
            if (commit) {
                editor.commit();
            } else {
                editor.apply();
            }
        }
    }

    public static String getString(Context context, String filename, String key, String defValue) {
        SharedPreferences prefs = getPrefs(context, filename);
        if (prefs != null) {
            return prefs.getString(key, defValue);
        }
        return defValue;
    }

    public static long getLong(Context context, String filename, String key, long defValue) {
        SharedPreferences prefs = getPrefs(context, filename);
        if (prefs != null) {
            return prefs.getLong(key, defValue);
        }
        return defValue;
    }

    /**
     * The checks run in order: context, then empty name, then the allow-list. Only a name that
     * passes all three is looked up or opened.
     */
    public static SharedPreferences getPrefs(Context context, String filename) {
        if (context == null) {
            return null;
        }
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(filename)) {
            LogUtil.w("SpManager", "spFileName is null");
            return null;
        }
        List<String> filenameContains = Arrays.asList(allowedFileNames);
        if (filenameContains != null) {
            if (!filenameContains.contains(filename)) {
                Log.e("SpManager", "getSpObject invalid " + filename);
                return null;
            }
        }
        // A cached entry is reused only if it is non-null; otherwise the file is opened through
        // the context.
        if (!disableCache) {
            if (spCache.containsKey(filename)) {
                SharedPreferences sharedPreferences = spCache.get(filename);
                if (sharedPreferences != null) {
                    return sharedPreferences;
                }
            }
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // Opening always replaces the cache entry, so a later call with the cache enabled returns
        // this instance.
        spCache.put(filename, sharedPreferences);

        return sharedPreferences;
    }

}
