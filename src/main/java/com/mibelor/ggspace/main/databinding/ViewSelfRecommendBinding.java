/*
 * Holds one ConstraintLayout as the ViewBinding root; getRoot forwards to getSelfRecommendRoot,
 * giving callers the same object either as a View or as a ConstraintLayout.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewSelfRecommendBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout root;

    @Override
    @NonNull
    public View getRoot() {
        return getSelfRecommendRoot();
    }

    @NonNull
    public ConstraintLayout getSelfRecommendRoot() {
        return root;
    }
}
