/*
 * Adapts a ConstraintLayout root to the ViewBinding interface, with getRoot forwarding to
 * getRootView so both calls return one object, the first widened to View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemPlanetClassifyChildBinding implements ViewBinding {

    @NonNull
    private ConstraintLayout rootView;

    @NonNull
    public ConstraintLayout getRootView() {
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return getRootView();
    }
}
