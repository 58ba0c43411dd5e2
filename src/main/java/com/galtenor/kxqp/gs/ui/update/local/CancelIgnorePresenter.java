/*
 * Subclass of BaseLocalAppAdapter whose only change is its button label, read through
 * ResourceUtil2 from the string resource named update_cancel_ignore.
 */
package com.galtenor.kxqp.gs.ui.update.local;

import android.content.Context;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class CancelIgnorePresenter extends BaseLocalAppAdapter {
    public CancelIgnorePresenter(Context ctx, LocalAppActionListener actionListener) {
        super(ctx, actionListener);
    }

    @Override
    String getButtonText() {
        return ResourceUtil2.getString(context, "update_cancel_ignore");
    }
}
