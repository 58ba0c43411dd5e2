/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves. Only the members the app calls; message data comes from the served IM SDK.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;

/** What a reply shows of the message it quotes. */
public abstract class TUIReplyQuoteBean {
    public abstract void onProcessReplyQuoteBean(TUIMessageBean messageBean);

    public abstract Class<? extends TUIReplyQuoteView> getReplyQuoteViewClass();
}
