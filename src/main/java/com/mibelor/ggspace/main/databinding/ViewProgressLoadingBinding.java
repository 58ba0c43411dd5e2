/*
 * Holds one RelativeLayout as the ViewBinding root; getRoot calls getProgressLoadingRoot, so
 * changing that getter also changes what getRoot returns.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 列表加载
 */
public final class ViewProgressLoadingBinding implements ViewBinding {
    @NonNull
    private RelativeLayout root;

    @Override
    @NonNull
    public View getRoot() {
        return getProgressLoadingRoot();
    }

    @NonNull
    public RelativeLayout getProgressLoadingRoot() {
        return root;
    }
}
