/*
 * Wraps a LinearLayout root for ViewBinding. getRoot and getRootLayout both end up returning the
 * single rootLayout field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 期刊已订阅。
 */
public final class DialogPeriodicalSubscribedBinding implements ViewBinding {
    private LinearLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }
}
