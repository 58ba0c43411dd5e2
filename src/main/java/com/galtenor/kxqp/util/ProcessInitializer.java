package com.galtenor.kxqp.util;

import android.content.Context;

/**
 * Process-wide start state: the application context, whether this launch is a cold one, and the
 * result of the start's data preparation (null until it has run).
 */
public class ProcessInitializer {
    private static Context context;
    private static Boolean coldLaunch;
    private static volatile Boolean prepareResult;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Boolean getColdLaunch() {
        return coldLaunch;
    }

    public static void setColdLaunch(boolean cold) {
        coldLaunch = cold;
    }

    public static Boolean getPrepareResult() {
        return prepareResult;
    }

    public static void setPrepareResult(boolean result) {
        prepareResult = result;
    }
}
