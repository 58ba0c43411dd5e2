/*
 * Wraps a LinearLayout root for ViewBinding: getRootView returns the rootView field, and getRoot
 * hands back that same object with its type widened to View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentAppdetaillistLayoutBinding implements ViewBinding {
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
