package com.galtenor.kxqp.gs.dialog;

import android.content.Context;

/**
 * {@link LoadingDialog} driven by a show/dismiss pair: showLoading shows the message and says
 * whether BACK or an outside tap may close it; dismissLoading closes it if it is showing.
 */
public class LoadingDialog2 extends LoadingDialog {

    public LoadingDialog2(Context context) {
        super(context);
    }

    public void showLoading(String message, boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        showWithMessage(message);
    }

    public void dismissLoading() {
        if (isShowing()) {
            dismiss();
        }
    }
}
