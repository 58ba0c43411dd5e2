package com.galtenor.kxqp.task.center;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;

/**
 * The money-task center's current task data: pages that load task info store it here and call refresh,
 * which hands it to the observers of {@link #changes()}.
 */
public class TaskCenter {

    public static final TaskCenter INSTANCE = new TaskCenter();

    /** A task-info answer: the task list as the server gives it. */
    public static class TaskInfo {
        public JsonElement data;
    }

    public final TaskInfo taskData = new TaskInfo();

    private final MutableLiveData<TaskInfo> changes = new MutableLiveData<>();

    private TaskCenter() {
    }

    public LiveData<TaskInfo> changes() {
        return changes;
    }

    /** Hands the current task data to the observers; call on the main thread. */
    public void refresh() {
        changes.setValue(taskData);
    }
}
