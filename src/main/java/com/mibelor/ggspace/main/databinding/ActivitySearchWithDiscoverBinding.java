/*
 * Implements ViewBinding with a RelativeLayout root; getRoot delegates to getRootLayout, so both
 * give the same field, the first typed as View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivitySearchWithDiscoverBinding implements ViewBinding {
    private RelativeLayout rootLayout;
    
    @Override
    public View getRoot() {
        return getRootLayout();
    }
    
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }
}
