/*
 * Gives ViewBinding callers a LinearLayout root: getRoot widens getRootView to View, and
 * getRootView returns the rootView field with no lookup or inflation.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FlowFragmentBinding implements ViewBinding {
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
