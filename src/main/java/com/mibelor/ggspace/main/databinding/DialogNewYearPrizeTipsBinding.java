/*
 * Exposes a LinearLayout root through ViewBinding. getRoot delegates to getRootLayout, so both
 * return the same rootLayout field reference.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 新年中奖提示。
 */
public final class DialogNewYearPrizeTipsBinding implements ViewBinding {
    private LinearLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }
}
