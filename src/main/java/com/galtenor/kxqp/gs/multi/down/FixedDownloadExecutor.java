/*
 * Supplies a separate lazily created, shared pool of exactly five threads with an unbounded queue;
 * under AbortPolicy a rejected task, for example one sent after shutdown, raises
 * RejectedExecutionException.
 */
package com.galtenor.kxqp.gs.multi.down;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FixedDownloadExecutor {
    private static volatile ThreadPoolExecutor pool;

    public static ThreadPoolExecutor getPool() {
        if (pool == null) {
            synchronized (FixedDownloadExecutor.class) {
                if (pool == null) {
                    // With core and maximum both at five, the 10 µs keep-alive never retires a
                    // thread, and tasks beyond five wait in the queue.
                    pool = new ThreadPoolExecutor(5, 5, 10,
                            TimeUnit.MICROSECONDS,
                            new LinkedBlockingDeque<Runnable>(), Executors.defaultThreadFactory(),
                            new ThreadPoolExecutor.AbortPolicy());
                }
            }
        }
        return pool;
    }

}
