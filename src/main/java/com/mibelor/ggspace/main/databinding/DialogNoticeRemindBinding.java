/*
 * Holds a FrameLayout root for ViewBinding. getRootLayout gives the concrete type, and getRoot
 * forwards to it and returns it as a plain View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 提醒通知。
 */
public final class DialogNoticeRemindBinding implements ViewBinding {
    private FrameLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }
}
