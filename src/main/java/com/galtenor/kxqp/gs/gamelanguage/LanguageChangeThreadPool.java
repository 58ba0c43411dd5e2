/*
 * Lazily creates one shared executor for language change work. Double-checked locking on a
 * volatile field means concurrent first callers still build only one pool.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.util.Log;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LanguageChangeThreadPool {
    private static volatile ThreadPoolExecutor sPoolLoader;

    public static ThreadPoolExecutor getThreadPool() {
        if (sPoolLoader == null) {
            synchronized (LanguageChangeThreadPool.class) {
                if (sPoolLoader == null) {
                    int processors = Runtime.getRuntime().availableProcessors();
                    Log.d("LanguageChangeThreadPool", "processors..... " + processors);

                    // Core and maximum sizes both equal the CPU count, so the pool never grows
                    // past it. The 10-second keep-alive affects only threads above core size, so
                    // here it has no effect. Because the queue is bounded only by
                    // Integer.MAX_VALUE, DiscardPolicy silently drops tasks only after shutdown or
                    // at that bound.
                    sPoolLoader = new ThreadPoolExecutor(processors, processors, 10,
                            TimeUnit.SECONDS, new LinkedBlockingDeque<>(Integer.MAX_VALUE), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable task) {
                            return new Thread("LanguageChangeWorkers") {
                                @Override
                                public void run() {
                                    // Every worker thread is named LanguageChangeWorkers and drops
                                    // to background priority before running its task.
                                    android.os.Process.setThreadPriority(10);
                                    task.run();
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                }
            }
        }
        return sPoolLoader;
    }
}
