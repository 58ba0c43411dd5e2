/*
 * ViewBinding around a LinearLayout root. getRootLayout returns the typed root, and getRoot hands
 * back the same reference as a View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 支付方式选择。
 */
public final class DialogPayWayBinding implements ViewBinding {
    private LinearLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }
}
