package com.quick.sdk.slice;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in activities living in one system task, and the plug-in package the task belongs to.
 */
public class ActivityStack {
    private final int taskId;
    private final String taskName;
    private final List<Activity> activities = new ArrayList<>();

    public ActivityStack(int taskId, String taskName) {
        this.taskId = taskId;
        this.taskName = taskName;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public boolean isEmpty() {
        return activities.isEmpty();
    }
}
