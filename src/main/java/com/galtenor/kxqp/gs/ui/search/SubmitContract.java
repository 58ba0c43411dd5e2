/*
 * Fixes the view callback of SubmitPresenter to a Boolean result.
 */
package com.galtenor.kxqp.gs.ui.search;

import com.galtenor.kxqp.task.callback.TaskCallback;

public interface SubmitContract {

    interface SubmitCallback extends TaskCallback<Boolean> {

    }

}
