/*
 * Deprecated Binder kept as a lazily created singleton that holds a pending-task list, which
 * clearPending empties; release does nothing.
 */
package com.galtenor.kxqp.gs.download;

import android.content.Context;
import android.os.Binder;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DownloadStateHolder extends Binder {
    private static Context appContext;
    private volatile boolean isRunning = false;
    private boolean isCancelled;
    private int retryCount;
    private List<Object> pendingTasks;
    private int lastIndex = -1;
    private int currentIndex = 0;

    private DownloadStateHolder(Context context) {
        isCancelled = false;
        retryCount = 0;
        pendingTasks = new ArrayList<>();
        this.appContext = context;
    }

    public static DownloadStateHolder instance;
    public static boolean isReady;
    public static boolean isBound;


    /**
     * Double-checked locking creates the instance once; only the first caller's context is stored,
     * and contexts passed later are ignored.
     */
    public static DownloadStateHolder getInstance(final Context context) {
        if (instance == null) {
            synchronized (DownloadStateHolder.class) {
                if (instance == null) {
                    appContext = context;
                    instance = new DownloadStateHolder(context);
                }
            }
        }
        return instance;
    }


    public void clearPending() {
        // A null list is skipped rather than cleared.
        if (pendingTasks != null) {
            pendingTasks.clear();
        }
    }

    public void release() {

    }
}
