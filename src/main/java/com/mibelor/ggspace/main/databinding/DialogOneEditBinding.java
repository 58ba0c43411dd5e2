/*
 * Provides a FrameLayout root via ViewBinding. getRoot is routed through getRootLayout, so callers
 * can take the root typed as either View or FrameLayout.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 单个文本编辑。
 */
public final class DialogOneEditBinding implements ViewBinding {
    private FrameLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }
}
