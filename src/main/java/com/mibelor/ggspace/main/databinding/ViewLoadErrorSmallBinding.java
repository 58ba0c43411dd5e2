/*
 * Holds one FrameLayout as the ViewBinding root; getRoot delegates to getLoadErrorSmallRoot, so
 * the generic and the typed accessor return the same field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 列表页加载错误
 */
public final class ViewLoadErrorSmallBinding implements ViewBinding {
    @NonNull
    private FrameLayout root;

    @Override
    @NonNull
    public View getRoot() {
        return getLoadErrorSmallRoot();
    }

    @NonNull
    public FrameLayout getLoadErrorSmallRoot() {
        return root;
    }
}
