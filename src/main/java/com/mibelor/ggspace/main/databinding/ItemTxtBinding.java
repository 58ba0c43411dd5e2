/*
 * ViewBinding holder whose root is an ExFrameLayout, returned by getRoot with that concrete type
 * rather than View.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExFrameLayout;

public final class ItemTxtBinding implements ViewBinding {
    @NonNull
    private ExFrameLayout rootView;

    @NonNull
    @Override
    public ExFrameLayout getRoot() {
        return rootView;
    }
}
