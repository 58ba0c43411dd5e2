package com.galtenor.kxqp.ui.detail.comment;

import java.util.List;

/**
 * The game comment list (CommentFragment) and its presenter (CommentPresenter).
 */
public interface CommentContract {
    interface Presenter extends com.galtenor.kxqp.gs.base.BasePresenter {
        /** Page of the game's comments; pages start at 1. */
        void loadCommentPage(int page, int pageSize);

        /** The signed-in user's own grade and comment for the game. */
        void loadGrade();

        void setLiked(Comment comment, boolean liked);

        void deleteComment(Comment comment);

        /** Drops the view: results that arrive later are not delivered. */
        void detachView();
    }

    interface View2 {
        void showLoading();

        /** A page request has ended, whatever its result. */
        default void onLoadComplete() {
        }

        void onCommentsLoaded(List<Comment> data, int total, boolean success);

        void onMineCommentLoaded(Comment comment, boolean success);

        void onDeleteResult(boolean success);
    }
}
