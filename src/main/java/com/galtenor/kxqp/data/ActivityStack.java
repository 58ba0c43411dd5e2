/*
 * Keeps a process-wide list of activities in a lazily created singleton. Callers push and remove
 * activities themselves. finishAll calls finish on every registered activity and then empties the
 * list.
 */
package com.galtenor.kxqp.data;

import android.app.Activity;

import java.util.Stack;

/**
 * 用于管理Activity的栈
 */
public class ActivityStack {
    private Stack<Activity> activities = new Stack<>();

    private ActivityStack() {
    }

    private static class SingletonHolder {
        public static final ActivityStack INSTANCE = new ActivityStack();
    }

    /**
     * 懒加载获取单例
     */
    public static ActivityStack getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void push(Activity activity) {
        if (activity != null) {
            // Null is ignored. Pushing the same activity twice stores it twice, and a single
            // remove drops only the first occurrence.
            activities.add(activity);
        }
    }

    public void remove(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
        }
    }

    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

}
