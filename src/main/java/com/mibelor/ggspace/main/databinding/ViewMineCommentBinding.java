/*
 * Holds one FrameLayout as the ViewBinding root, with getRoot forwarding to getMineCommentRoot so
 * code needing FrameLayout methods can skip a cast.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 我的评论
 */
public final class ViewMineCommentBinding implements ViewBinding {
    @NonNull
    private FrameLayout root;

    @Override
    @NonNull
    public View getRoot() {
        return getMineCommentRoot();
    }

    @NonNull
    public FrameLayout getMineCommentRoot() {
        return root;
    }
}
