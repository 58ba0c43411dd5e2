/*
 * Drives a LoadingDialog through the UiCallback interface: progress text shows the dialog or
 * retitles it while it is up, success dismisses it, and errors go to a toast instead. attachView
 * and setActionListener do nothing here.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.util.ToastUtil;

public class LoadingController implements UiCallback {
    private Context context;
    private LoadingDialog dialog;

    public LoadingController(Context context) {
        this.context = context;
        dialog = new LoadingDialog(context);
    }

    /**
     * This shows no toast. The first call opens the dialog with the text, and later calls while it
     * is visible only replace its title text.
     */
    @Override
    public void showToast(String text) {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.showWithMessage(text);
            } else {
                dialog.setTitleText(text);
            }
        }
    }

    public void showMessage(String text, boolean cancel) {
        if (dialog != null) {
            // Set before delegating, so the outside-touch rule applies to the dialog this call
            // shows.
            dialog.setCanceledOnTouchOutside(cancel);
            showToast(text);
        }
    }

    public boolean isShowing() {
        return dialog == null ? false : dialog.isShowing();
    }

    @Override
    public void onSuccess() {
        if (dialog != null && dialog.isShowing()) {
            // Dismisses only for a live Activity context. With any other Context, the dialog stays
            // up.
            if (context instanceof Activity && !((Activity) context).isFinishing()
                    && !((Activity) context).isDestroyed()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void showError(String text) {
        ToastUtil.showToast(context, text);
    }

    @Override
    public void attachView(ViewGroup viewGroup, View view) {

    }

    @Override
    public void setActionListener(View.OnClickListener listener) {

    }
}
