package com.galtenor.kxqp.ui.comment.subscribe;

import android.content.Context;
import android.os.Build;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

/**
 * SubmitCommentActivity's presenter: sends a new comment on a game, or the edit of an existing one, through the
 * community comment API on an IO thread, and reports the outcome to the view on the main thread. The server
 * answers code 1 on success.
 */
public class ReceiveContract implements BasePresenter {
    private final Context context;
    private final SubmitCommentContract.View view;

    public ReceiveContract(Context context, SubmitCommentContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void initData() {
    }

    public void submitComment(CommentBean bean) {
        send(bean, 0, false);
    }

    public void updateComment(int commentId, CommentBean bean) {
        send(bean, commentId, true);
    }

    private void send(CommentBean bean, int commentId, boolean update) {
        view.showSubmitLoading();
        final String model = bean.showDevice ? Build.MODEL : "";
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<?> response;
                try {
                    response = update
                            ? CommunitySource.updateAppComment(context, commentId, bean.ratingSummary, bean.content, model)
                            : CommunitySource.createAppComment(context, (int) bean.gameId, bean.ratingSummary, bean.content, model);
                } catch (Exception e) {
                    response = null;
                }
                final ResponseData<?> result = response;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.hideSubmitLoading();
                        if (result != null && result.code == 1) {
                            view.onSubmitSuccess();
                        } else {
                            view.onSubmitError(result != null && result.msg != null ? result.msg : "");
                        }
                    }
                });
            }
        });
    }
}
