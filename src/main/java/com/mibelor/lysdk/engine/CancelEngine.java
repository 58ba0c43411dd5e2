/*
 * Completes a task with a ready-made response: a non-null one is published as the result, while
 * null raises the upgrade prompt with an empty failure.
 */
package com.mibelor.lysdk.engine;

import com.mibelor.lysdk.task.ApiResponse;

public class CancelEngine extends Engine {

    private ApiResponse<?> result;

    public CancelEngine(ApiResponse<?> result) {
        this.result = result;
    }

    @Override
    public void run() {
        if (result == null) {
            reportUnknownOperation(ApiResponse.failure((Object) null));
        } else {
            postValue(result);
        }
    }

    @Override
    public void onCleared() {

    }
}
