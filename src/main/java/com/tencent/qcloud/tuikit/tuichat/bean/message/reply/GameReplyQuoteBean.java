/*
 * Builds the quoted-reply preview for a game message by copying the game message's text into the
 * inherited text quote, and tells the caller to render it with the plain text quote view.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.GameMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TextReplyQuoteView;

public class GameReplyQuoteBean extends TextReplyQuoteBean {

    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean messageBean) {
        // Any other message type leaves the text untouched, so this bean quotes only game
        // messages.
        if (messageBean instanceof GameMessageBean) {
            GameMessageBean gameMessageBean = (GameMessageBean) messageBean;
            setText(gameMessageBean.getText());
        }
    }

    /**
     * 返回需要显示的引用视图类
     */
    @Override
    public Class<? extends TUIReplyQuoteView> getReplyQuoteViewClass() {
        return TextReplyQuoteView.class;
    }
}
