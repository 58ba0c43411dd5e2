/*
 * Implements ViewBinding over a single LinearLayout field. getRoot simply forwards to
 * getRootLayout, so the two accessors never disagree.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 新手引导。
 */
public final class DialogNoviceGuideBinding implements ViewBinding {
    private LinearLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }
}
