/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuicore), the IM UI kit that no registry serves:
 * only the members the app calls.
 */
package com.tencent.qcloud.tuicore.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class BackgroundTasks {
    private static final BackgroundTasks INSTANCE = new BackgroundTasks();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static BackgroundTasks getInstance() {
        return INSTANCE;
    }

    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
}
