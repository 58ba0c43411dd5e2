/*
 * Binds a layout whose LinearLayout root holds a FrameLayout container and a ToolbarView. Both
 * inflate overloads build the view tree with LayoutInflater and hand it to bind, which finds each
 * child by ID and wraps the views in a new instance. Because the constructor is private, bind is
 * the only way to create one.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.ToolbarView;

public final class LayoutActivityFollowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ToolbarView toolbar;

    private LayoutActivityFollowBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout container, @NonNull ToolbarView toolbar) {
        this.rootView = rootView;
        this.container = container;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutActivityFollowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutActivityFollowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated without attaching, and the root is then added by addView,
        // so when attachToParent is true parent must be non-null.
        View root = inflater.inflate(R.layout.layout_activity_follow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutActivityFollowBinding bind(@NonNull View rootView) {
        String missingId;
        // A failed lookup records the ID name and breaks out of this labeled block to the throw
        // below, while a complete lookup returns first.
        missingView: {
            FrameLayout container = rootView.findViewById(R.id.container);
            if (container == null) {
                missingId = "container";
                break missingView;
            }

            ToolbarView toolbar = rootView.findViewById(R.id.v_toolbar);
            if (toolbar == null) {
                missingId = "vToolbar";
                break missingView;
            }

            // The cast requires the passed root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new LayoutActivityFollowBinding((LinearLayout) rootView, container, toolbar);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
