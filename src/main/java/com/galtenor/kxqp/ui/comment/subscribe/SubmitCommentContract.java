package com.galtenor.kxqp.ui.comment.subscribe;

/**
 * What SubmitCommentActivity shows while its presenter (ReceiveContract) sends a rating and comment.
 */
public interface SubmitCommentContract {
    interface View {
        void showSubmitLoading();

        void hideSubmitLoading();

        void onSubmitSuccess();

        /** msg is the server's message, empty when it sent none. */
        void onSubmitError(String msg);
    }
}
