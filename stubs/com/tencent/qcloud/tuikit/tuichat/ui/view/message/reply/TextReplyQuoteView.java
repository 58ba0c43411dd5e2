/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves. Only the members the app calls; message data comes from the served IM SDK.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.content.Context;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TextReplyQuoteBean;

/** Shows a quote's text in one line. */
public class TextReplyQuoteView extends TUIReplyQuoteView {
    private final TextView textView;

    public TextReplyQuoteView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setSingleLine(true);
        addView(textView);
    }

    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean quoteBean) {
        if (quoteBean instanceof TextReplyQuoteBean) {
            textView.setText(((TextReplyQuoteBean) quoteBean).getText());
        }
    }
}
