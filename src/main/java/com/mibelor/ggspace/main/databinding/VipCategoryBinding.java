/*
 * Holds a plain View as the ViewBinding root and returns it from getRoot; nothing else is bound.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VipCategoryBinding implements ViewBinding {
    @NonNull
    private View root;

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
