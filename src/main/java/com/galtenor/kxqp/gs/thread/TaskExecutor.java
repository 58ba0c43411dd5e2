package com.galtenor.kxqp.gs.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a shared background pool, and hands results back to the main thread.
 */
public class TaskExecutor {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        WORKERS.execute(task);
    }

    /** Runs at once when already on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
