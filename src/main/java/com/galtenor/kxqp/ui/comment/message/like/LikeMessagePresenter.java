package com.galtenor.kxqp.ui.comment.message.like;

import android.content.Context;

import com.galtenor.kxqp.ui.comment.message.data.LikeMessageBean;
import com.galtenor.kxqp.ui.comment.message.data.MessagePagePresenter;

import java.util.List;

/**
 * Loads the signed-in user's like messages: who liked the user's comments, one page at a time, from the comment server.
 */
public class LikeMessagePresenter extends MessagePagePresenter<LikeMessageBean> {

    private LikeMessageContract.LikeMessageView view;

    public LikeMessagePresenter(Context context, LikeMessageContract.LikeMessageView view) {
        super(context, LikeMessageBean[].class, "likemessage");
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
    protected void onPage(boolean success, List<LikeMessageBean> list) {
        if (view != null) {
            view.showMessages(success, list);
        }
    }
}
