/*
 * Callback that receives a response holding the list of feedback types, or a failure signal.
 */
package com.galtenor.kxqp.gs.ui.feedback;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.model.FeedbackTypes;

import java.util.List;

public interface FeedbackTypesCallback {

    void onSuccess(ResponseData<List<FeedbackTypes>> responseData);
    void onFailure();
}
