package com.galtenor.kxqp.gs.ui.medal.model;

import java.util.List;

/**
 * The task center's two lists: the one-off meo tasks (null once they expire) and the daily tasks.
 */
public class TaskData {
    public final List<Task> meoTasks;
    public final List<Task> dailyTasks;

    public TaskData(List<Task> meoTasks, List<Task> dailyTasks) {
        this.meoTasks = meoTasks;
        this.dailyTasks = dailyTasks;
    }
}
