/*
 * Exposes a NestedScrollView root for ViewBinding: getRoot delegates to getRootView, which reads
 * the rootView field directly without any lookup or inflation step.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class FragmentAppDetailServiceBinding implements ViewBinding {
    @NonNull
    private NestedScrollView rootView;
    @NonNull
    public NestedScrollView getRootView() {
        return this.rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.getRootView();
    }
}
