/*
 * Exposes a LinearLayout root through ViewBinding: getRoot delegates to getRootLayout, so both
 * accessors return one stored field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class FragmentPhoneInputBinding implements ViewBinding {

    private LinearLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }
}
