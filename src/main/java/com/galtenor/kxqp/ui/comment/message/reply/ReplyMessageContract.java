package com.galtenor.kxqp.ui.comment.message.reply;

import com.galtenor.kxqp.ui.comment.message.data.ReplyMessageBean;

import java.util.List;

public interface ReplyMessageContract {

    interface ReplyMessageView {
        void showMessages(boolean success, List<ReplyMessageBean> list);
    }
}
