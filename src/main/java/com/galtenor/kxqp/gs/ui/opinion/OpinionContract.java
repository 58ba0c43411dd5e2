/*
 * Links the feedback screen and its presenter: submit sends encoded fields plus an optional file,
 * and onResult reports the outcome.
 */
package com.galtenor.kxqp.gs.ui.opinion;

import com.galtenor.kxqp.gs.base.BasePresenter;

import java.util.Map;

public interface OpinionContract {

    interface OpinionPresenter extends BasePresenter{
        void submit(Map<String, String> params, String fileKey, String filePath);
    }

    interface SubmitCallback{
        void onResult(boolean ret);
    }
}
