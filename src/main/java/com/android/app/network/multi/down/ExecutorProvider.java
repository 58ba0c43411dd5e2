/*
 * Maps an executor type number to one of three static executors, which are shared by every
 * provider instance.
 */
package com.android.app.network.multi.down;

import com.android.app.network.multi.down.executor.PooledExecutor;
import com.android.app.network.multi.down.executor.SerialExecutor;

/**
 * 提供各种 executors : serial executor, pooled executor
 * */

public class ExecutorProvider {

    public static final TaskExecutor DEFAULT_EXECUTOR = new PooledExecutor(5, false);
    public static final TaskExecutor serialExecutor = new SerialExecutor();
    public static final TaskExecutor singleExecutor = new SerialExecutor();

    public TaskExecutor getExecutor(int executorType) {
        // Types 3 and 2 get two separate serial executors, so each queues on its own. Type 1 and
        // any other value get the pooled executor built with 5.
        switch (executorType) {
            case 3:
                return singleExecutor;
            case 2:
                return serialExecutor;
            case 1:
            default:
                return DEFAULT_EXECUTOR;
        }
    }
}
