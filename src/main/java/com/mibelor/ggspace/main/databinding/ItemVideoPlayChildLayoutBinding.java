/*
 * ViewBinding holder for a layout rooted at an ExRelativeLayout, which getRoot returns with that
 * narrowed type instead of View.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExRelativeLayout;

public final class ItemVideoPlayChildLayoutBinding implements ViewBinding {
    @NonNull
    private ExRelativeLayout rootView;

    @NonNull
    @Override
    public ExRelativeLayout getRoot() {
        return rootView;
    }
}
