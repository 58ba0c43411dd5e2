package com.galtenor.kxqp.gs.ui.search.dialog;

import android.content.Context;

/**
 * Notice dialog on the CustomDialog layout; mode 3 shows only the confirm button. Its listener
 * type is CustomDialog.ButtonClickListener.
 */
public class TipDialog extends CustomDialog {

    public TipDialog(Context context, int mode) {
        super(context, mode);
    }

    @Override
    public TipDialog setContent(String content) {
        super.setContent(content);
        return this;
    }

    /**
     * 设置确认按钮的文字
     */
    public TipDialog setConfirmText(String text) {
        setPositiveText(text);
        return this;
    }

    /**
     * 设置确认按钮的文字和监听器
     */
    public TipDialog setButton(String text, ButtonClickListener listener) {
        setPositiveButton(text, listener);
        return this;
    }

    @Override
    public TipDialog setPositiveListener(ButtonClickListener listener) {
        super.setPositiveListener(listener);
        return this;
    }
}
