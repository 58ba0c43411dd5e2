package com.android.app.network.multi.down.executor;

import com.android.app.network.multi.down.TaskExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after the other, in the order they came.
 */
public class SerialExecutor implements TaskExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable run) {
        executor.execute(run);
    }

    @Override
    public void schedule(Runnable run) {
        executor.execute(run);
    }
}
