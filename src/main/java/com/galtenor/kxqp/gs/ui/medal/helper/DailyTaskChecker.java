/*
 * Singleton runnable that, while started, calls the daily-task refresh on its own background
 * thread once right away and then every 60 seconds. start creates the HandlerThread only when none
 * is running. stop quits its looper so that no further checks run, and a later start creates a new
 * thread.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * Description: 定时检查任务
 */
public class DailyTaskChecker implements Runnable {
    private static volatile DailyTaskChecker instance;
    private final Application application;
    /**
     * Null while stopped; checks reschedule only while this is set.
     */
    private volatile Handler handler;

    public static DailyTaskChecker getInstance(Application application) {
        if (instance == null) {
            synchronized (DailyTaskChecker.class) {
                if (instance == null) {
                    instance = new DailyTaskChecker(application);
                }
            }
        }
        return instance;
    }

    private DailyTaskChecker(Application application) {
        this.application = application;
    }

    public synchronized void start() {
        if (handler != null) {
            return;
        }
        HandlerThread ht = new HandlerThread("check-daily-task-interval");
        ht.start();
        handler = new Handler(ht.getLooper());
        handler.post(this);
    }

    public synchronized void stop() {
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
    }

    private void checkDailyTaskExpired() {
        Log.e("DailyTaskCheckInternal", "checkDailyTaskExpired: ");
        DailyTaskManager.getInstance(application).refreshDailyTask();
        // The field is read once, so a concurrent stop setting it to null cannot cause a null
        // dereference between the check and the post.
        Handler current = handler;
        if (current != null) {
            current.postDelayed(this, 60_000L);
        }
    }

    @Override
    public void run() {
        checkDailyTaskExpired();
    }
}
