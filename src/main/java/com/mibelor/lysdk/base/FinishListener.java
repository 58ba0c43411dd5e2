package com.mibelor.lysdk.base;

import com.mibelor.lysdk.task.ApiResponse;

/**
 * Told the result of an {@link com.mibelor.lysdk.task.ApiTask} once it has run.
 */
public interface FinishListener {
    void onFinish(ApiResponse<?> response);
}
