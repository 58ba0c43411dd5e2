/*
 * ViewBinding holder whose only state is a RelativeLayout root, which getRoot returns as the
 * layout's top-level view.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemTabStoreBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
