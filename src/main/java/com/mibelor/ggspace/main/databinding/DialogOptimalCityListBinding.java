/*
 * Binding over a ScrollView root. getRoot forwards to getRootLayout, which returns the ScrollView
 * typed as such, so scrolling methods need no cast.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

/**
 * 最优城市列表。
 */
public final class DialogOptimalCityListBinding implements ViewBinding {
    private ScrollView rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public ScrollView getRootLayout() {
        return rootLayout;
    }
}
