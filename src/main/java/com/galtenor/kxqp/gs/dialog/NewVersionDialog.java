/*
 * Configures a BaseDialog to show the new_version_checked layout with push-in and push-out
 * animations, closing itself on the positive action. Each resource id is looked up by name each
 * time it is requested.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.Context;

import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class NewVersionDialog extends BaseDialog {
    public NewVersionDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean shouldDismissOnPositive() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil2.getLayoutId(context, "new_version_checked");
    }


    @Override
    public int getShowAnimRes() {
        return ResourceUtil2.getAnimId(context, "dialog_push_in");
    }

    @Override
    public int getDismissAnimRes() {
        return ResourceUtil2.getAnimId(context, "dialog_push_out");
    }
}
