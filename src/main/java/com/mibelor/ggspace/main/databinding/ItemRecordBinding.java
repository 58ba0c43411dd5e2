/*
 * Exposes a RelativeLayout root through ViewBinding; getRoot delegates to getRootView and returns
 * the same layout as a plain View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemRecordBinding implements ViewBinding {

    @NonNull
    private RelativeLayout rootView;

    @NonNull
    public RelativeLayout getRootView() {
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return getRootView();
    }
}
