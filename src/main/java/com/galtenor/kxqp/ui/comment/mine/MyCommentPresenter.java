package com.galtenor.kxqp.ui.comment.mine;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.ui.comment.detail.CommentDetailPresenter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * Loads, likes and deletes the signed-in user's own game comments on the comment server.
 */
public class MyCommentPresenter extends BasePresenter {

    private MyCommentView.MyCommentViewCallback view;

    public MyCommentPresenter(Context context, MyCommentView.MyCommentViewCallback view) {
        super(context);
        this.view = view;
    }

    @Override
    public void release() {
        super.release();
        view = null;
    }

    private <T> ResponseData<T> post(String path, Type type, Object... keyValues) {
        return CommentDetailPresenter.post(context, path, type, keyValues);
    }

    public void loadComments(final int page, final int pageSize) {
        requestData(new DataRequest<MyComment[]>() {
            @Override
            public ResponseData<MyComment[]> request() {
                return post("mine", new TypeToken<ResponseData<MyComment[]>>() {
                }.getType(), "page", page, "pageSize", pageSize);
            }
        }, new BaseCallback<MyComment[]>() {
            @Override
            public void onStart() {
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onResult(MyComment[] data, Object... other) {
                if (view != null) {
                    view.showComments(data == null ? null : Arrays.asList(data), true);
                }
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.showComments(null, false);
                }
            }
        });
    }

    /** Operation 1 likes and 2 takes the like back; type 1 is a main comment. */
    public void likeComment(final MyComment comment, final boolean liked) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                post("setlike", new TypeToken<ResponseData<Object>>() {
                }.getType(), "commentid", comment.commentId, "type", 1, "operation", liked ? 1 : 2);
            }
        });
    }

    public void deleteComment(final MyComment comment) {
        requestData(new DataRequest<Object>() {
            @Override
            public ResponseData<Object> request() {
                return post("rankdelete", new TypeToken<ResponseData<Object>>() {
                }.getType(), "cid", comment.commentId, "type", 1);
            }
        }, new BaseCallback<Object>() {
            @Override
            public void onResult(Object data, Object... other) {
                if (view != null) {
                    view.showDeleteResult(true);
                }
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.showDeleteResult(false);
                }
            }
        });
    }
}
