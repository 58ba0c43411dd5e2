package com.mibelor.lysdk.task;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Tasks executed with one tag run one after another, in the order given, on the network
 * executor.
 */
public class RequestTag implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    @Override
    public synchronized void execute(final Runnable command) {
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            ExecutorHolder.getNetworkExecutor().execute(active);
        }
    }
}
