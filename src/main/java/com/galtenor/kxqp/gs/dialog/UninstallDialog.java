/*
 * Configures a BaseDialog for confirming an uninstall, using the layout named "uninstall_game" and
 * the push-in and push-out animations, and closing whenever the positive button is pressed.
 * setSecondaryVisible and setMessage adjust the negative button and the message once the base
 * dialog has bound them.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * 卸载dialog
 */
public class UninstallDialog extends BaseDialog {
    public UninstallDialog(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    /**
     * 设置第二按钮的显示状态
     *
     * @param visible 是否显示
     */
    public void setSecondaryVisible(boolean visible) {
        if (negativeButton != null) {
            negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示内容字符串
     */
    public void setMessage(String text) {
        // A null text is ignored and the previous message stays.
        if (messageView != null && text != null) {
            messageView.setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is in place when the base class builds the
        // dialog.
        defaultHeight = 153;
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil2.getLayoutId(context, "uninstall_game");
    }

    @Override
    public int getShowAnimRes() {
        return ResourceUtil2.getAnim(context, "dialog_push_in");
    }

    @Override
    public int getDismissAnimRes() {
        return ResourceUtil2.getAnim(context, "dialog_push_out");
    }

    @Override
    public boolean shouldDismissOnPositive() {
        // Always true, so the dialog always closes after the positive button.
        return true;
    }
}
