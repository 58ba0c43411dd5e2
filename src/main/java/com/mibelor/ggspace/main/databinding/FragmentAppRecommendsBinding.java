/*
 * Provides a SwipeRefreshLayout as the binding root: getRootView returns the rootView field so
 * callers can reach refresh methods, while getRoot returns it as View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentAppRecommendsBinding implements ViewBinding {
    @NonNull
    private SwipeRefreshLayout rootView;
    @NonNull
    public SwipeRefreshLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.getRootView();
    }
}
