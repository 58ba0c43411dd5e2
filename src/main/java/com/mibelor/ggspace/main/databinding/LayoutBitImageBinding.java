/*
 * ViewBinding holder whose root is a ScrollView, returned by getRoot typed as ScrollView rather
 * than View.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutBitImageBinding implements ViewBinding {
    @NonNull
    private ScrollView rootView;

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
