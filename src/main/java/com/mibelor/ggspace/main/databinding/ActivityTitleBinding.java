/*
 * Implements ViewBinding with a LinearLayout root; getRoot hands back the same field that
 * getRootLayout returns, typed as a plain View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityTitleBinding implements ViewBinding {
    private LinearLayout rootLayout;
    
    @Override
    public View getRoot() {
        return getRootLayout();
    }
    
    public LinearLayout getRootLayout() {
        return rootLayout;
    }
}
