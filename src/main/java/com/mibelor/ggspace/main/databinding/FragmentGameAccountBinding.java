/*
 * Exposes a RelativeLayout root through ViewBinding: getRoot delegates to getRootLayout, so both
 * accessors return the same field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class FragmentGameAccountBinding implements ViewBinding {

    private RelativeLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }
}
