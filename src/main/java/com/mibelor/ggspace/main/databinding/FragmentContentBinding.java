/*
 * Gives a layout whose root is a FixMLSwipeRefreshLayout a ViewBinding face: getRoot returns the
 * same field as the typed getter, so callers may use either.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.gs.discover.circle.view.FixMLSwipeRefreshLayout;

public final class FragmentContentBinding implements ViewBinding {

    private FixMLSwipeRefreshLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public FixMLSwipeRefreshLayout getRootLayout() {
        return rootLayout;
    }
}
