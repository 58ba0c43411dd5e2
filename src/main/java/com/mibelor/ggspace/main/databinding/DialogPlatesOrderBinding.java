/*
 * Holds a FrameLayout root with no child view fields. getRoot forwards to getRootLayout and
 * returns the same object widened to View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogPlatesOrderBinding implements ViewBinding {
    private FrameLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }
}
