package com.galtenor.kxqp.task.listener;

/**
 * An activity that hosts the task page and reloads its tasks on request.
 */
public interface TaskHost {
    void refreshTasks();
}
