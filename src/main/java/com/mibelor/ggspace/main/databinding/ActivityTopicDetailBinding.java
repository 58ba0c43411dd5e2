/*
 * Implements ViewBinding with a CoordinatorLayout root; getRoot delegates to getRootLayout, so
 * both return one field, the first typed only as a plain View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityTopicDetailBinding implements ViewBinding {
    private CoordinatorLayout rootLayout;
    
    @Override
    public View getRoot() {
        return getRootLayout();
    }
    
    public CoordinatorLayout getRootLayout() {
        return rootLayout;
    }
}
