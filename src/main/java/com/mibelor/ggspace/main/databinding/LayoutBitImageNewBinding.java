/*
 * ViewBinding holder with a RelativeLayout root field, which getRoot returns typed as
 * RelativeLayout rather than View.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutBitImageNewBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
