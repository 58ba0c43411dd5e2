/*
 * ViewBinding holder whose root is a NestedScrollView, which getRoot returns with that concrete
 * type instead of View.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class LayoutChangeLanguageBinding implements ViewBinding {
    @NonNull
    private NestedScrollView rootView;

    @NonNull
    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }
}
