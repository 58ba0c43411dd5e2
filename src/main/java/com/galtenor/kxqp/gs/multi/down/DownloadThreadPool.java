/*
 * Provides one lazily built, shared executor for download work and a way to drop a queued task
 * before it starts. getPool creates the pool under the class lock on its first call and returns
 * that instance afterwards; removeTask reads the field directly, so getPool must have run first.
 */
package com.galtenor.kxqp.gs.multi.down;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadPool {

    private static volatile ThreadPoolExecutor pool;

    public static ThreadPoolExecutor getPool() {
        if (pool == null) {
            synchronized (DownloadThreadPool.class) {
                if (pool == null) {
                    // Core and maximum size both equal the CPU count, so the 10 s keep-alive
                    // retires no idle threads and the pool never grows. The Integer.MAX_VALUE
                    // queue bound is effectively unbounded, and DiscardPolicy silently drops any
                    // rejected task, such as one sent after shutdown.
                    int processors = Runtime.getRuntime().availableProcessors();
                    Log.d("GYZ2", "processors..... " + processors);
                    pool = new ThreadPoolExecutor(processors, processors,
                            10, TimeUnit.SECONDS,
                            new LinkedBlockingDeque<Runnable>(Integer.MAX_VALUE), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable task) {
                            // Each worker is named DownloadWorkers and sets background priority
                            // inside run, so the priority applies to the worker thread itself.
                            return new Thread("DownloadWorkers") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    task.run();
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                }
            }
        }
        return pool;
    }

    public static void removeTask(Runnable runnable) {
        // Removes only tasks still waiting in the queue, matched by equals, and running tasks
        // continue. submit wraps a task in a FutureTask, so only runnables given to execute will
        // match.
        pool.getQueue().remove(runnable);
    }
}
