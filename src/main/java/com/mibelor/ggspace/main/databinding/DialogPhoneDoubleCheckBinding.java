/*
 * Exposes a FrameLayout root via ViewBinding. getRoot goes through getRootLayout, so both calls
 * yield the identical object, typed as View or as FrameLayout.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 二次校验手机号。
 */
public final class DialogPhoneDoubleCheckBinding implements ViewBinding {
    private FrameLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }
}
