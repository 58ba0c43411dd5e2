/*
 * Two entry points for running tasks: the manager schedules new block tasks and executes stopped
 * ones.
 */
package com.android.app.network.multi.down;

public interface TaskExecutor {

    void execute(Runnable run);

    void schedule(Runnable run);
}
