/*
 * Offers a LinearLayout root through ViewBinding: getRoot calls getRootView, which returns the
 * rootView field, so both accessors yield the same object.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FooterMineReceiveBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;
    @NonNull
    public LinearLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.getRootView();
    }
}
