/*
 * Exposes a HomeAppCommentHotView root through ViewBinding, with getRoot delegating to getRootView
 * so the typed and View accessors return one instance.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.community.widgets.HomeAppCommentHotView;

public final class ItemSimpleAppCommentHotBinding implements ViewBinding {

    @NonNull
    private HomeAppCommentHotView rootView;

    @NonNull
    public HomeAppCommentHotView getRootView() {
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return getRootView();
    }
}
