/*
 * Holds a RelativeLayout root for ViewBinding. getRoot delegates to getRootLayout, which keeps one
 * place that reads the rootLayout field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 权限和隐私声明。
 */
public final class DialogPermissionPrivacyBinding implements ViewBinding {
    private RelativeLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }
}
