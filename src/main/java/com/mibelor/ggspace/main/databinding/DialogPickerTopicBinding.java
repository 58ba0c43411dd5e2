/*
 * ViewBinding over a FrameLayout root. getRootLayout returns it typed as FrameLayout, and getRoot
 * forwards to that accessor.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 话题选择。
 */
public final class DialogPickerTopicBinding implements ViewBinding {
    private FrameLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }
}
