/*
 * Wraps a FrameLayout root for ViewBinding: getRootView returns the rootView field, and getRoot
 * hands the same object back typed as View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentClearNativeDataBinding implements ViewBinding {
    @NonNull
    private FrameLayout rootView;
    @NonNull
    public FrameLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.getRootView();
    }
}
