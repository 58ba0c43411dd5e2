package com.galtenor.kxqp.ui.comment.message.excellent;

import com.galtenor.kxqp.ui.comment.message.data.ExcellentCommentBean;

import java.util.List;

public interface ExcellentCommentContract {

    interface CommentView {
        void onDataLoaded(boolean success, List<ExcellentCommentBean> list);
    }
}
