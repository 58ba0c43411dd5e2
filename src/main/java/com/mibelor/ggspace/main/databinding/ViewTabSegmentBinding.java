/*
 * Holds one RelativeLayout as the ViewBinding root; getRoot forwards to getTabSegmentRoot, so both
 * accessors return the same instance with different static types.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewTabSegmentBinding implements ViewBinding {
    @NonNull
    private RelativeLayout root;

    @Override
    @NonNull
    public View getRoot() {
        return getTabSegmentRoot();
    }

    @NonNull
    public RelativeLayout getTabSegmentRoot() {
        return root;
    }
}
