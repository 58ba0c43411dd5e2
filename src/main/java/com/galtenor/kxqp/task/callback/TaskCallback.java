/*
 * Receives a task's lifecycle: its start, a typed result or a failure message, and its end.
 */
package com.galtenor.kxqp.task.callback;

/**
 * 执行任务回调
 */
public interface TaskCallback<T> {
    void onTaskStart();
    void onSuccess(T t);
    void onFailure(String msg);
    void onFinish();
}
