package com.galtenor.kxqp.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers for which phone brands the vendor push components were already switched.
 */
public class PushStateStore {
    private static volatile PushStateStore instance;
    private final SharedPreferences prefs;

    private PushStateStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("sp_push_state", Context.MODE_PRIVATE);
    }

    public static PushStateStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PushStateStore.class) {
                if (instance == null) {
                    instance = new PushStateStore(context);
                }
            }
        }
        return instance;
    }

    public boolean isStored(String brand) {
        return prefs.getBoolean("components_" + brand, false);
    }

    public void markStored(String brand) {
        prefs.edit().putBoolean("components_" + brand, true).apply();
    }
}
