package com.android.app.network.multi.down.executor;

import com.android.app.network.multi.down.TaskExecutor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs block tasks on a pool of threads.
 */
public class PooledExecutor implements TaskExecutor {
    private final ThreadPoolExecutor pool;

    /**
     * @param threads          most tasks running at once
     * @param keepCoreThreads  false lets idle threads end after 30 s
     */
    public PooledExecutor(int threads, boolean keepCoreThreads) {
        pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(!keepCoreThreads);
    }

    @Override
    public void execute(Runnable run) {
        pool.execute(run);
    }

    @Override
    public void schedule(Runnable run) {
        pool.execute(run);
    }
}
