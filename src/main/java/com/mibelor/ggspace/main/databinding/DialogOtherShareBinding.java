/*
 * Holds a RelativeLayout root. getRoot calls getRootLayout, which keeps the RelativeLayout type,
 * and returns the result widened to View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 其它分享。
 */
public final class DialogOtherShareBinding implements ViewBinding {
    private RelativeLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }
}
