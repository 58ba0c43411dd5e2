/*
 * Holds tasks that an executor rejected and resubmits them in batches from the main looper.
 * addRejectedTask appends each task to the newest batch, opening a new batch once that batch
 * reaches threshold - 1 tasks, and restarts a 3000 ms timer. When the timer fires,
 * consumeRejectedTasks submits the oldest batch and restarts the timer if batches remain. Every
 * method is synchronized on the helper, and clear drops both the batches and the timer.
 */
package com.galtenor.kxqp.gs.thpool;

import android.os.Handler;
import android.os.Looper;

import com.android.app.util.log.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 用于维护一个线程池不能超过某个阈值，来优化线程资源分配
 */
public class ThreadLimitingHelper {
    private final ThreadPoolExecutor executor;
    //预期的一次性延迟的耗时任务的阈值.
    private final int threshold;
    /**
     * Batches in arrival order; created lazily and set back to null by clear.
     */
    private List<List<Runnable>> rejectedTasks;
    private Runnable consumeTask;
    private Handler handler;
    /**
     * @param maxThreadCount 预期的一次性能最大的线程数目，用于计算阈值
     */
    public ThreadLimitingHelper(ThreadPoolExecutor executor, int maxThreadCount) {
        this.executor = executor;
        // With maxThreadCount 300 this is round(270.0) = 270, so each batch holds at most 269
        // tasks.
        this.threshold = Math.round(maxThreadCount * 0.9f);
    }

    public synchronized void addRejectedTask(Runnable r) {
        if (rejectedTasks == null) {
            rejectedTasks = new ArrayList<>();
        }
        List<Runnable> lastList;
        if (rejectedTasks.isEmpty()) {
            lastList = new ArrayList<>();
            rejectedTasks.add(lastList);
        } else {
            lastList = rejectedTasks.get(rejectedTasks.size() - 1);
            //创建新的list，防止前一个list正在执行
            if (lastList.size() >= (threshold - 1)) {
                // Example with threshold 270: tasks 1 to 269 fill the first batch, and the 270th
                // finds size 269 and starts a second one.
                lastList = new ArrayList<>();
                rejectedTasks.add(lastList);
            }
        }
        // Each addition pushes the pending consume back to a full 3000 ms from now, so a steady
        // stream of rejections delays resubmission until it pauses.
        lastList.add(r);
        //下一个list继续等待新的任务添加
        scheduleConsume();
    }

    public synchronized void clear() {
        if (handler != null) {
            // Removes any pending consume; a consume that is already running holds the same lock,
            // so clear waits for it to finish its batch.
            handler.removeCallbacksAndMessages(null);
        }
        if (consumeTask != null) {
            consumeTask = null;
        }
        if (rejectedTasks != null) {
            rejectedTasks.clear();
            rejectedTasks = null;
        }
    }

    private synchronized void scheduleConsume() {
        if (consumeTask == null) {
            consumeTask = new Runnable() {
                @Override
                public void run() {
                    consumeRejectedTasks();
                }
            };
        }
        if (handler == null) {
            // The handler is bound to the main looper, so consumption runs on the main thread
            // whichever thread the rejection happened on.
            handler = new Handler(Looper.getMainLooper());
        } else {
            // Removing the queued run first keeps at most one consume pending on the handler.
            handler.removeCallbacks(consumeTask);
        }
        handler.postDelayed(consumeTask, 3000);
    }

    private synchronized void consumeRejectedTasks() {
        if (rejectedTasks == null || rejectedTasks.isEmpty()) {
            return;
        }
        // The oldest batch is taken off before resubmitting. If the executor's rejection handler
        // calls addRejectedTask on this same thread, the lock is re-entered and the task joins the
        // newest remaining batch or a new one, not this one.
        List<Runnable> removed = rejectedTasks.remove(0);
        AppLogger.e("ThreadLimitingHelper", "consumeRejectedTasks: start " + removed.size());
        for (Runnable runnable : removed) {
            executor.execute(runnable);
        }
        removed.clear();
        AppLogger.e("ThreadLimitingHelper", "consumeRejectedTasks: end");
        //检查是是否有新的队列需要消耗.
        if (!rejectedTasks.isEmpty()) {
            // Later batches each wait another 3000 ms, so with three batches the last is submitted
            // about 6000 ms after the first.
            scheduleConsume();
        }
    }
}
