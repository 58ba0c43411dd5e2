/*
 * Holds one LinearLayout as the ViewBinding root; getRoot reuses getRantingWrapperRoot, so the
 * generic and typed accessors cannot return different objects.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewRantingWrapperBinding implements ViewBinding {
    @NonNull
    private LinearLayout root;

    @Override
    @NonNull
    public View getRoot() {
        return getRantingWrapperRoot();
    }

    @NonNull
    public LinearLayout getRantingWrapperRoot() {
        return root;
    }
}
