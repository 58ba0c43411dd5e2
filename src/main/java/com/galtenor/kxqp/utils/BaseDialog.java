package com.galtenor.kxqp.utils;

import android.content.Context;
import android.os.Message;

import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;

/**
 * Button-listener form of the launcher's dialogs, on top of RegionSelectDialog: the listener gets
 * the dialog's type, the message set with setMessage and the checked index.
 */
public class BaseDialog extends RegionSelectDialog {

    public BaseDialog(Context context, int themeResId, String layoutName) {
        super(context, themeResId, layoutName);
    }

    public void setOnButtonClickListener(final OnButtonClickListener listener) {
        setCallback(new DialogCallback() {
            @Override
            public void onPositive(int type, Message msg, int index) {
                listener.onPositiveClick(type, msg, index);
            }

            @Override
            public void onNegative(int type, Message msg, int index) {
                listener.onNegativeClick(type, msg, index);
            }
        });
    }

    public boolean isAutoDismiss() {
        return shouldDismissOnPositive();
    }

    public void setMessage(Message message) {
        setResultMessage(message);
    }

    public void setContent(String content) {
        setMessage(content);
    }

    public void setButtons(boolean show, String positive, String negative) {
        updateDownloadButtons(show, positive, negative);
    }

    public void setShowCheckBox(boolean show) {
        setCheckBoxVisible2(show);
    }

    public void setShowNegativeButton(boolean show) {
        setSecondaryVisible(show);
    }

    public void setTip(String tip) {
        setSubText(tip);
    }

    public interface OnButtonClickListener {
        void onPositiveClick(int from, Message msg, int tag);

        void onNegativeClick(int from, Message msg, int tag);
    }
}
