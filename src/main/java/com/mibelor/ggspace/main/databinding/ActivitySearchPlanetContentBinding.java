/*
 * Implements ViewBinding with a ConstraintLayout root; getRoot delegates to getRootLayout, so both
 * return one field, the first typed only as a plain View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivitySearchPlanetContentBinding implements ViewBinding {
    private ConstraintLayout rootLayout;
    
    @Override
    public View getRoot() {
        return getRootLayout();
    }
    
    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }
}
