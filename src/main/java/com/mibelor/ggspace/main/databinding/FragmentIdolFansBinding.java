/*
 * Binds the idol-fans layout, whose root is a SwipeRefreshLayout holding a RecyclerView and a
 * refresh layout found by id. inflate builds the view tree and delegates to bind. bind looks the
 * views up in a fixed order and throws on the first one missing, so a returned binding always has
 * all its fields filled.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;

public final class FragmentIdolFansBinding implements ViewBinding {

    private final SwipeRefreshLayout rootLayout;
    public final RecyclerView contentList;
    public final SwipeRefreshLayout refreshLayout;

    @Override
    public SwipeRefreshLayout getRoot() {
        return getRootLayout();
    }

    private FragmentIdolFansBinding(SwipeRefreshLayout rootLayout,
            RecyclerView contentList, SwipeRefreshLayout refreshLayout) {
        this.rootLayout = rootLayout;
        this.contentList = contentList;
        this.refreshLayout = refreshLayout;
    }

    public SwipeRefreshLayout getRootLayout() {
        return rootLayout;
    }

    public static FragmentIdolFansBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false returns the layout's own root rather than the parent.
        // Adding it by hand afterwards keeps bind working on that root.
        View view = inflater.inflate(R.layout.fragment_idol_fans, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static FragmentIdolFansBinding bind(View rootView) {
        RecyclerView contentList = rootView.findViewById(R.id.rv_content);
        String name;
        // Checks run in the order rv_content, then v_refresh. For example, if rv_content is
        // present but v_refresh is absent, the exception message ends with vRefresh.
        if (contentList != null) {
            SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.v_refresh);
            if (refreshLayout != null) {
                // The root is cast to SwipeRefreshLayout, so a layout whose root has another type
                // throws ClassCastException here.
                return new FragmentIdolFansBinding((SwipeRefreshLayout) rootView, contentList, refreshLayout);
            }
            name = "vRefresh";
        } else {
            name = "rvContent";
        }
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
