/*
 * Declares the callbacks that CollectionDetailPresenterImpl calls through ThreadPool.mainThread
 * after each request. Every method carries a success flag, and most also carry the request's own
 * arguments or the loaded data. That data is null when a load fails.
 */
package com.galtenor.game.collection.detail;

import com.galtenor.game.collection.bean.CollectionCommentBean;
import com.galtenor.game.collection.bean.CollectionDetailBean;

import java.util.List;

public interface DetailContract {

    interface DetailView {
        void onDetailLoaded(boolean success, CollectionDetailBean detailBean);

        void onFavoriteChanged(boolean success, boolean favorite);

        void onFollowChanged(boolean success, boolean follow);

        void onCommentsLoaded(boolean success, List<CollectionCommentBean> commentList);

        void onCommentSubmitted(boolean success);

        void onCommentsDeleted(boolean success, List<Integer> ids);

        void onCommentDeleted(long commentId, boolean success);

        void onCommentLikeChanged(long commentId, boolean success, boolean liked);
    }
}
