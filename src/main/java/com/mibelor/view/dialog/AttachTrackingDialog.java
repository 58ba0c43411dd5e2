/*
 * A Dialog that records whether its window is currently attached, readable through isAttached.
 */
package com.mibelor.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 实时监测窗口附着情况
 */
public class AttachTrackingDialog extends Dialog {

    /**
     * False until the first attach, true after onAttachedToWindow, and false again after detach.
     */
    private boolean attached = false;

    public AttachTrackingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public boolean isAttached() {
        return attached;
    }

}
