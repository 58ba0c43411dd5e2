/*
 * Wraps a TextView root for ViewBinding, with getRoot delegating to getRootView and returning the
 * same view typed as View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemSearchTagBinding implements ViewBinding {

    @NonNull
    private TextView rootView;

    @NonNull
    public TextView getRootView() {
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return getRootView();
    }
}
