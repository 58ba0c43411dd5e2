package com.galtenor.kxqp.ui.comment.complaint;

import java.util.List;

/**
 * The complaint screen's side of ComplaintPresenter: the reasons to offer and the outcome of a complaint.
 */
public interface ReceiveContract {
    interface ReceivePresenter {
        void showSubmitting();

        void hideSubmitting();

        void onReasonsLoaded(List<String> reasonList);

        void onSubmitSuccess();

        void onSubmitFailed(String message);
    }
}
