package com.galtenor.kxqp.gs.dialog;

import android.content.Context;

import com.galtenor.kxqp.gs.base.BaseDialog;

/**
 * The version notice of NewVersionDialog with a confirm/cancel listener and a content text that
 * may be set after show(). A press does not dismiss it: the listener decides.
 */
public class UpdateDialog extends NewVersionDialog {
    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean shouldDismissOnPositive() {
        return false;
    }

    public void setListener(final BaseDialog.DialogListener dialogListener) {
        setOnActionListener(dialogListener == null ? null : new DialogActionListener() {
            @Override
            public void onPositive() {
                dialogListener.onConfirm();
            }

            @Override
            public void onNegative() {
                dialogListener.onCancel();
            }
        });
    }

    public void setContent(String content) {
        message = content;
        if (messageView != null) {
            messageView.setText(content);
        }
    }
}
