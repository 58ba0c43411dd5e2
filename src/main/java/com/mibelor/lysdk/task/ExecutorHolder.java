package com.mibelor.lysdk.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's threads: a pool for network requests, one for other background work, and a single
 * worker thread on which the login flow runs step by step.
 */
public final class ExecutorHolder {
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(factory("lysdk-net"));
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(factory("lysdk-bg"));
    private static final ThreadGroup WORKER_GROUP = new ThreadGroup("lysdk-worker");
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(WORKER_GROUP, r, "lysdk-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ExecutorHolder() {
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public static Executor getExecutor() {
        return NETWORK;
    }

    public static Executor getNetworkExecutor() {
        return NETWORK;
    }

    public static Executor background() {
        return BACKGROUND;
    }

    public static Executor getWorkerExecutor() {
        return WORKER;
    }

    public static boolean isWorkerThread() {
        return Thread.currentThread().getThreadGroup() == WORKER_GROUP;
    }
}
