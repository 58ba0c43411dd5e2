/*
 * Exposes an ExLinearLayout root as a ViewBinding; getRoot forwards to getRootView, so the typed
 * and View accessors share one instance.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExLinearLayout;

public final class ItemSearchHotV2Binding implements ViewBinding {

    @NonNull
    private ExLinearLayout rootView;

    @NonNull
    public ExLinearLayout getRootView() {
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return getRootView();
    }
}
