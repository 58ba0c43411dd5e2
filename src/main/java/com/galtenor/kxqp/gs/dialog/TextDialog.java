/*
 * Configures a BaseDialog for the net_check layout with its own height and margin and keeps its
 * type in a local field. Callers can rewrite the message and button labels after the views exist.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class TextDialog extends BaseDialog {

    /**
     * Holds the value returned by getType, starting at 0.
     */
    private int type2 = 0;

    public TextDialog(Context context, int theme) {
        super(context, theme);
        setHeight(184);
        setMargin(65);
    }

    @Override
    public boolean shouldDismissOnPositive() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil2.getLayoutId(context, "net_check");
    }

    @Override
    public int getShowAnimRes() {
        return ResourceUtil2.getAnimId(context, "dialog_push_in");
    }

    @Override
    public int getDismissAnimRes() {
        return ResourceUtil2.getAnimId(context, "dialog_push_out");
    }

    @Override
    public int getType() {
        return type2;
    }

    @Override
    public void setType(int type) {
        this.type2 = type;
    }

    public void setTitle(String title) {
        // The message is stored even when the view is not built yet or the text is empty. The view
        // is only updated for non-empty text, so an empty title leaves the old text on screen.
        this.message = title;
        if(messageView != null && !TextUtils.isEmpty(message)){
            messageView.setText(message);
        }
    }

    public void setContent(String positive, String negative) {
        // Each label changes only when its button exists and the new text is non-empty. Otherwise
        // the current text stays.
        if(positiveButton != null && !TextUtils.isEmpty(positive)){
            positiveButton.setText(positive);
        }
        if(negativeButton != null && !TextUtils.isEmpty(negative)){
            negativeButton.setText(negative);
        }
    }
}
