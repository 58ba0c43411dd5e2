/*
 * A Dialog whose show and dismiss do nothing unless ActivityUtils.isActivityValid accepts the
 * dialog's context. Calls made while that check fails are silently dropped, and every subclass
 * inherits this for both calls.
 */
package com.galtenor.kxqp.gs.base;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

/**
 * 不会因为Activity被关闭而报错的Dialog
 *
 */
public class SafeDialog extends Dialog {

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        if (ActivityUtils.isActivityValid(getContext())) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (ActivityUtils.isActivityValid(getContext())) {
            super.dismiss();
        }
    }
}
