package com.galtenor.kxqp.ui.comment.message.reply;

import android.content.Context;

import com.galtenor.kxqp.ui.comment.message.data.ReplyMessageBean;
import com.galtenor.kxqp.ui.comment.message.data.MessagePagePresenter;

import java.util.List;

/**
 * Loads the signed-in user's reply messages: replies to the user's comments, one page at a time, from the comment server.
 */
public class ReplyMessagePresenter extends MessagePagePresenter<ReplyMessageBean> {

    private ReplyMessageContract.ReplyMessageView view;

    public ReplyMessagePresenter(Context context, ReplyMessageContract.ReplyMessageView view) {
        super(context, ReplyMessageBean[].class, "replymessage");
        this.view = view;
    }

    @Override
    public void release() {
        super.release();
        view = null;
    }

    public void loadMessages(final int page, final int pageSize) {
        loadPage(page, pageSize);
    }

    @Override
    protected void onPage(boolean success, List<ReplyMessageBean> list) {
        if (view != null) {
            view.showMessages(success, list);
        }
    }
}
