/*
 * Implements ViewBinding with a FrameLayout root; getRoot hands back the same field that
 * getRootLayout returns, typed as a plain View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityPluginGpUpdateBinding implements ViewBinding {
    private FrameLayout rootLayout;
    
    @Override
    public View getRoot() {
        return getRootLayout();
    }
    
    public FrameLayout getRootLayout() {
        return rootLayout;
    }
}
