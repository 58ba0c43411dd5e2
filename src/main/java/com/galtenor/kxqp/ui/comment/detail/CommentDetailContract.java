package com.galtenor.kxqp.ui.comment.detail;

import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.ui.detail.comment.Comment;

import java.util.List;

/**
 * The comment detail screen's answers from CommentDetailPresenter.
 */
public interface CommentDetailContract {

    interface View {
        void showLoading();

        void onCommentLoaded(Comment comment, boolean success);

        void onRepliesLoaded(List<Comment.ChildComment> replies, boolean success);

        void onGameInfoLoaded(RankingDetailInfo info, boolean success);

        void onReplySubmitted(Comment.ChildComment reply, boolean success);

        void onCommentDeleted(boolean success);

        void onReplyDeleted(boolean success, Comment.ChildComment reply);
    }
}
