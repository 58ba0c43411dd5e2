/*
 * Holds a single TextView as the ViewBinding root, so the root is itself the text view; getRoot
 * forwards to the typed getSearchEmptyRoot.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 搜索为空
 */
public final class ViewSearchEmptyBinding implements ViewBinding {
    @NonNull
    private TextView root;

    @Override
    @NonNull
    public View getRoot() {
        return getSearchEmptyRoot();
    }

    @NonNull
    public TextView getSearchEmptyRoot() {
        return root;
    }
}
