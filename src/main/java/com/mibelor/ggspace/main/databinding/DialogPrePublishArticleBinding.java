/*
 * ViewBinding over a single FrameLayout root. getRootLayout exposes the concrete type, and getRoot
 * forwards to it to satisfy the interface.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogPrePublishArticleBinding implements ViewBinding {
    private FrameLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }
}
