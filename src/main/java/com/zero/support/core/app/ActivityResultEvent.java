/*
 * Immutable record of one activity result, created by ActivityResultModel.dispatchResult and
 * passed to that model's observers.
 */
package com.zero.support.core.app;

import android.app.Activity;
import android.content.Intent;

public class ActivityResultEvent {

    private final ActivityResultModel model;
    private final int resultCode;
    private final Intent data;

    public ActivityResultEvent(ActivityResultModel model, int resultCode, Intent data) {
        super();
        this.model = model;
        this.resultCode = resultCode;
        this.data = data;
    }


    /**
     * Activity.RESULT_OK is -1, so only that code counts; RESULT_CANCELED (0) and custom codes
     * give false.
     */
    public boolean isResultOk() {
        return resultCode == Activity.RESULT_OK;
    }

    @Override
    public String toString() {
        return "ActivityResultEvent{" +
                "model=" + model +
                ", resultCode=" + resultCode +
                ", data=" + data +
                '}';
    }


}
