/*
 * ViewBinding holder with an ExLinearLayout root field, returned by getRoot with the narrowed
 * ExLinearLayout type.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExLinearLayout;

public final class ItemTodayRecommendV2Binding implements ViewBinding {
    @NonNull
    private ExLinearLayout rootView;

    @NonNull
    @Override
    public ExLinearLayout getRoot() {
        return rootView;
    }
}
