/*
 * Exposes a SwipeRefreshLayout root through ViewBinding: getRoot returns the same field as the
 * typed getRootLayout accessor.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentMessageBinding implements ViewBinding {

    private SwipeRefreshLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public SwipeRefreshLayout getRootLayout() {
        return rootLayout;
    }
}
