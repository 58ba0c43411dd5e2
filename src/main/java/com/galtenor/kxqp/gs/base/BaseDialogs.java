package com.galtenor.kxqp.gs.base;

import android.os.Message;

/**
 * Listener types shared by the name-based dialogs.
 */
public class BaseDialogs {

    /** buttonType is BUTTON_POSITIVE or BUTTON_NEGATIVE; dialogType is the dialog's type. */
    public interface ButtonListener {
        void onClick(int buttonType, Message msg, int dialogType);

        void onDismiss(int buttonType, Message msg, int dialogType);
    }

    public static final int BUTTON_NEGATIVE = 1;
    public static final int BUTTON_POSITIVE = 2;
}
