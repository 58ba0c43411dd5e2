package com.galtenor.kxqp.nat;

import android.content.Context;

/**
 * Keeps the base context the application was created with, handed over before the application
 * attaches to it.
 */
public class NativeHelper {
    private static Context baseContext;

    public static void onAttachBaseContext(Context base) {
        baseContext = base;
    }

    public static Context getBaseContext() {
        return baseContext;
    }
}
