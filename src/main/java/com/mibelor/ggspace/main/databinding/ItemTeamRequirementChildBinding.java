/*
 * ViewBinding holder for a layout that is a single TextView root, exposed to callers through
 * getRoot.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemTeamRequirementChildBinding implements ViewBinding {
    @NonNull
    private TextView rootView;

    @NonNull
    @Override
    public TextView getRoot() {
        return rootView;
    }
}
