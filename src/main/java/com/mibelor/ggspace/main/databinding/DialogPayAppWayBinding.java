/*
 * Exposes one LinearLayout as the root of this ViewBinding. getRoot forwards to getRootLayout
 * instead of reading the field directly.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 支付方式选择-应用。
 */
public final class DialogPayAppWayBinding implements ViewBinding {
    private LinearLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }
}
