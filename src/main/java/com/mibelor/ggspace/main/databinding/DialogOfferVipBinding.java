/*
 * Binding with one LinearLayout root and no child view fields. getRoot forwards to getRootLayout
 * and returns that root as a View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogOfferVipBinding implements ViewBinding {
    private LinearLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }
}
