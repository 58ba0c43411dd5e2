/*
 * Runs each submitted task on the Android main thread by posting it to a Handler bound to the main
 * Looper; isMainThread compares the caller's Looper with that one.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 自定义Executor
 */
public class MainThreadExecutor implements Executor {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
