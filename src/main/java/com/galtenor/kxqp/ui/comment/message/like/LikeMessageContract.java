package com.galtenor.kxqp.ui.comment.message.like;

import com.galtenor.kxqp.ui.comment.message.data.LikeMessageBean;

import java.util.List;

public interface LikeMessageContract {

    interface LikeMessageView {
        void showMessages(boolean success, List<LikeMessageBean> list);
    }
}
