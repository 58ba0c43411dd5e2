/*
 * Exposes a CoordinatorLayout root through ViewBinding: getRoot returns the same field as
 * getRootLayout, just typed as a plain View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentFeedbackFrequentQuestionsBinding implements ViewBinding {

    private CoordinatorLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public CoordinatorLayout getRootLayout() {
        return rootLayout;
    }
}
