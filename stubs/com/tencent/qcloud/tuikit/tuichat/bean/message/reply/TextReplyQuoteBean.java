/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves. Only the members the app calls; message data comes from the served IM SDK.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TextReplyQuoteView;

/** A quote shown as plain text: the quoted message's display text. */
public class TextReplyQuoteBean extends TUIReplyQuoteBean {
    private String text;

    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean messageBean) {
        text = messageBean == null ? null : messageBean.onGetDisplayString();
    }

    @Override
    public Class<? extends TUIReplyQuoteView> getReplyQuoteViewClass() {
        return TextReplyQuoteView.class;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
