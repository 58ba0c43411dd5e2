/*
 * Gives ViewBinding a ConstraintLayout root: getRoot delegates to getRootView, which reads the
 * rootView field, so both accessors always return one and the same view.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentCommunityHomeRankingBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;
    @NonNull
    public ConstraintLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.getRootView();
    }
}
