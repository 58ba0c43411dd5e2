package com.mibelor.lysdk.app.vo;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.databinding.ObservableBoolean;

import com.mibelor.lysdk.LYSdk;

/**
 * A hint dialog's title, message and whether it shows the negative button. Any button closes the
 * dialog; subclasses act on the button in {@link #onClick}.
 */
public class DialogObject extends CloverObject {
    private String title;
    private String message;
    private final ObservableBoolean enableNegative = new ObservableBoolean(false);

    public DialogObject(int titleRes, int messageRes) {
        this.title = LYSdk.getApplication().getString(titleRes);
        this.message = LYSdk.getApplication().getString(messageRes);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        notifyChange();
    }

    public ObservableBoolean getEnableNegative() {
        return enableNegative;
    }

    public void setEnableNegative(boolean enable) {
        enableNegative.set(enable);
    }

    /**
     * @param which {@link DialogInterface#BUTTON_POSITIVE} or {@link DialogInterface#BUTTON_NEGATIVE}
     */
    public void onClick(Dialog dialog, int which) {
        dialog.dismiss();
    }
}
