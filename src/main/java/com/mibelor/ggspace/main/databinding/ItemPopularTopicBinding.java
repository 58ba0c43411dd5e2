/*
 * Exposes a ReduceConstraintLayout root as a ViewBinding; getRoot forwards to getRootView, so
 * callers get one instance either as View or as its declared type.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.community.widgets.ReduceConstraintLayout;

public final class ItemPopularTopicBinding implements ViewBinding {

    @NonNull
    private ReduceConstraintLayout rootView;

    @NonNull
    public ReduceConstraintLayout getRootView() {
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return getRootView();
    }
}
