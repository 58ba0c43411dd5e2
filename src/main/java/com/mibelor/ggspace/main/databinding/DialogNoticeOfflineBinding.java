/*
 * Wraps a FrameLayout root as a ViewBinding. getRoot returns the same object as the typed
 * getRootLayout accessor, only widened to View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 下线通知。
 */
public final class DialogNoticeOfflineBinding implements ViewBinding {
    private FrameLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }
}
