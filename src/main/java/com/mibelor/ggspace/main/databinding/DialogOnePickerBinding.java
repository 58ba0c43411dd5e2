/*
 * Binding whose root is a ConstraintLayout. getRoot calls getRootLayout, so callers that need
 * ConstraintLayout methods use the typed getter instead of casting.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * 单选择。
 */
public final class DialogOnePickerBinding implements ViewBinding {
    private ConstraintLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }
}
