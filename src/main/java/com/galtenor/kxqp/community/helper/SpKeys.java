package com.galtenor.kxqp.community.helper;

import android.content.Context;

/**
 * Flags that the store's game list records in its own preferences.
 */
public class SpKeys {
    private static final String PREFS = "sp_store_flags";
    public static final String KEY_CPU_NOT_SUPPORTED = "key_cpu_not_supported";
    public static final String KEY_ACCOUNT_DIALOG_SHOWN = "key_account_dialog_shown";

    /** Records that a 64-bit game was launched on a device that cannot run it. */
    public static void onCpuNotSupported(Context context) {
        put(context, KEY_CPU_NOT_SUPPORTED);
    }

    /** Records that the account dialog was confirmed once. */
    public static void markAccountDialogShown(Context context) {
        put(context, KEY_ACCOUNT_DIALOG_SHOWN);
    }

    private static void put(Context context, String key) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(key, true).apply();
    }
}
