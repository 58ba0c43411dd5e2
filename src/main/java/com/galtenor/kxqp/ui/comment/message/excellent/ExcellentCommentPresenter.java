package com.galtenor.kxqp.ui.comment.message.excellent;

import android.content.Context;

import com.galtenor.kxqp.ui.comment.message.data.ExcellentCommentBean;
import com.galtenor.kxqp.ui.comment.message.data.MessagePagePresenter;

import java.util.List;

/**
 * Loads the signed-in user's excellent comments: the user's comments picked as excellent, one page at a time, from the comment server.
 */
public class ExcellentCommentPresenter extends MessagePagePresenter<ExcellentCommentBean> {

    private ExcellentCommentContract.CommentView view;

    public ExcellentCommentPresenter(Context context, ExcellentCommentContract.CommentView view) {
        super(context, ExcellentCommentBean[].class, "excellent");
        this.view = view;
    }

    @Override
    public void release() {
        super.release();
        view = null;
    }

    public void loadComments(final int page, final int pageSize) {
        loadPage(page, pageSize);
    }

    @Override
    protected void onPage(boolean success, List<ExcellentCommentBean> list) {
        if (view != null) {
            view.onDataLoaded(success, list);
        }
    }
}
