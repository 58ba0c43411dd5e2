/*
 * Holds one ConstraintLayout as the ViewBinding root; getRoot delegates to
 * getPopularArticleHeaderRoot, which returns the same field with its concrete type, so no cast is
 * needed.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * 热门文章表头
 */
public final class ViewPopularArticleHeaderBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout root;

    @Override
    @NonNull
    public View getRoot() {
        return getPopularArticleHeaderRoot();
    }

    @NonNull
    public ConstraintLayout getPopularArticleHeaderRoot() {
        return root;
    }
}
