/*
 * Subclass of BaseLocalAppAdapter that changes only its button label, read through ResourceUtil2
 * from the string resource named update_ignore.
 */
package com.galtenor.kxqp.gs.ui.update.local;

import android.content.Context;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class IgnorePresenter extends BaseLocalAppAdapter {
    public IgnorePresenter(Context ctx, LocalAppActionListener actionListener) {
        super(ctx, actionListener);
    }

    @Override
    String getButtonText() {
        return ResourceUtil2.getString(context, "update_ignore");
    }

}
