/*
 * Provides a RelativeLayout root for ViewBinding: getRootView returns the rootView field with its
 * concrete type, and getRoot passes that same object on as View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentAccountInputBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;
    @NonNull
    public RelativeLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.getRootView();
    }
}
