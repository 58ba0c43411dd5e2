/*
 * Holds one process-wide Context set through setContext; getContext returns null until that call
 * is made.
 */
package com.galtenor.kxqp.util;


import android.annotation.SuppressLint;
import android.content.Context;

public class AppContext {

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

}
