package com.galtenor.kxqp.ui.comment.mine;

import java.util.List;

/**
 * The "my comments" screen's answers from MyCommentPresenter.
 */
public interface MyCommentView {

    interface MyCommentViewCallback {
        void showLoading();

        void showComments(List<MyComment> comments, boolean isSuccess);

        void showDeleteResult(boolean isSuccess);
    }
}
