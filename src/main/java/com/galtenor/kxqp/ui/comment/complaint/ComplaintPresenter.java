package com.galtenor.kxqp.ui.comment.complaint;

import android.content.Context;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

/**
 * Sends a complaint about a comment or a reply through the community API on an IO thread and reports the
 * outcome on the main thread (the server answers code 1 on success). The reasons offered are the screen's own.
 */
public class ComplaintPresenter implements BasePresenter {
    private final Context context;
    private final ReceiveContract.ReceivePresenter view;

    public ComplaintPresenter(Context context, ReceiveContract.ReceivePresenter view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void initData() {
    }

    public void submit(String commentId, int commentType, String reason, String extra) {
        view.showSubmitting();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<Object> response;
                try {
                    response = CommunitySource.complainComment(context, commentId, commentType, reason, extra);
                } catch (Exception e) {
                    response = null;
                }
                final ResponseData<Object> result = response;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.hideSubmitting();
                        if (result != null && result.code == 1) {
                            view.onSubmitSuccess();
                        } else {
                            view.onSubmitFailed(result != null ? result.msg : null);
                        }
                    }
                });
            }
        });
    }
}
