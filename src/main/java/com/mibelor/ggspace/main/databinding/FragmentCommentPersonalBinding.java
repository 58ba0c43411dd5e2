/*
 * Binds a FixMLSwipeRefreshLayout root: getRoot forwards to getRootView, which returns the
 * rootView field, so callers wanting refresh-layout methods should use getRootView rather than
 * getRoot.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.gs.discover.circle.view.FixMLSwipeRefreshLayout;

public final class FragmentCommentPersonalBinding implements ViewBinding {
    @NonNull
    private FixMLSwipeRefreshLayout rootView;
    @NonNull
    public FixMLSwipeRefreshLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.getRootView();
    }
}
