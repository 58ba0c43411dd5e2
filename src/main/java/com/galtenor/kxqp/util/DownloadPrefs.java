/*
 * Process-wide singleton wrapping the private "download_sp" preferences file. Writes are applied
 * asynchronously and return the same object, so calls can be chained.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadPrefs {

    private SharedPreferences preferences;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DownloadPrefs instance;

    private DownloadPrefs(Context context) {
        preferences = context.getSharedPreferences("download_sp", Context.MODE_PRIVATE);
    }

    public static DownloadPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadPrefs.class) {
                if (instance == null) {
                    // Keeps the application context so the singleton never holds an Activity.
                    // Later calls ignore their context argument.
                    instance = new DownloadPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public DownloadPrefs putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
        return this;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * defaultValue is unboxed, so it must not be null.
     */
    public long getLong(String key, Long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public DownloadPrefs putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
        return this;
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
