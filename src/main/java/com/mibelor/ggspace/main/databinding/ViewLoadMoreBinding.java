/*
 * Holds one ConstraintLayout as the ViewBinding root; getRoot returns it as a plain View by
 * delegating to getLoadMoreRoot, which keeps the ConstraintLayout type for callers.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * 列表上拉加载更多
 */
public final class ViewLoadMoreBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout root;

    @Override
    @NonNull
    public View getRoot() {
        return getLoadMoreRoot();
    }

    @NonNull
    public ConstraintLayout getLoadMoreRoot() {
        return root;
    }
}
