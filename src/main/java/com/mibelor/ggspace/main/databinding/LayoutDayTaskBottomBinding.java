/*
 * ViewBinding holder whose root is a plain View marked Nullable, so callers must handle getRoot
 * returning null.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class LayoutDayTaskBottomBinding implements ViewBinding {
    @Nullable
    private View rootView;

    @Override
    @Nullable
    public View getRoot() {
        return rootView;
    }
}
