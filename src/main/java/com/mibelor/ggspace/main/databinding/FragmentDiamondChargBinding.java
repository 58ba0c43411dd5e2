/*
 * Exposes a ConstraintLayout root through ViewBinding: getRoot delegates to getRootLayout, so the
 * generic and the typed accessor return one field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentDiamondChargBinding implements ViewBinding {

    private ConstraintLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }
}
