/*
 * Holds typed references to the views of the fragment_all_planets layout: a search bar with icon,
 * edit field, background and cancel text, plus a swipe-refresh layout around a RecyclerView.
 * inflate builds the view tree detached, optionally adds it to the parent, and hands the root to
 * bind. bind looks up each required ID in a fixed order and either builds the binding through the
 * private constructor or throws, naming the first view it could not find.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.discover.circle.view.FixMLSwipeRefreshLayout;

public final class FragmentAllPlanetsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView searchIcon;
    @NonNull
    public final RecyclerView contentList;
    @NonNull
    public final TextView cancelText;
    @NonNull
    public final FixMLSwipeRefreshLayout refreshLayout;
    @NonNull
    public final LinearLayout searchBar;
    @NonNull
    public final View searchBackground;
    @NonNull
    public final TextView searchEdit;

    /**
     * Returns the LinearLayout itself; the covariant return type lets callers use LinearLayout
     * methods without the cast a View return would need.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.getRootView();
    }

    private FragmentAllPlanetsBinding(@NonNull LinearLayout rootView, @NonNull ImageView searchIcon, @NonNull RecyclerView contentList, @NonNull TextView cancelText, @NonNull FixMLSwipeRefreshLayout refreshLayout, @NonNull LinearLayout searchBar, @NonNull View searchBackground, @NonNull TextView searchEdit) {
        this.rootView = rootView;
        this.searchIcon = searchIcon;
        this.contentList = contentList;
        this.cancelText = cancelText;
        this.refreshLayout = refreshLayout;
        this.searchBar = searchBar;
        this.searchBackground = searchBackground;
        this.searchEdit = searchEdit;
    }

    @NonNull
    public LinearLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    public static FragmentAllPlanetsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false so the parent can supply layout params without the
        // view being added yet; when attachToParent is true, parent must be non-null because
        // addView is called on it directly.
        View root = inflater.inflate(R.layout.fragment_all_planets, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static FragmentAllPlanetsBinding bind(@NonNull View rootView) {
        // Each lookup runs only if every earlier one succeeded, so this order decides which name
        // is reported; with iv_search present but rv_content absent, the message ends in
        // rvContent.
        ImageView ivSearch = rootView.findViewById(R.id.iv_search);
        String missingId;
        if (ivSearch != null) {
            RecyclerView rvContent = rootView.findViewById(R.id.rv_content);
            if (rvContent != null) {
                TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
                if (tvCancel != null) {
                    FixMLSwipeRefreshLayout vRefresh = rootView.findViewById(R.id.v_refresh);
                    if (vRefresh != null) {
                        LinearLayout vSearch = rootView.findViewById(R.id.v_search);
                        if (vSearch != null) {
                            View vSearchBackground = rootView.findViewById(R.id.v_search_background);
                            if (vSearchBackground != null) {
                                TextView vSearchEdit = rootView.findViewById(R.id.v_search_edit);
                                if (vSearchEdit != null) {
                                    // The root is cast to LinearLayout, so a root of any other
                                    // type throws ClassCastException even when every child view is
                                    // present.
                                    return new FragmentAllPlanetsBinding((LinearLayout) rootView, ivSearch, rvContent, tvCancel, vRefresh, vSearch, vSearchBackground, vSearchEdit);
                                }
                                missingId = "vSearchEdit";
                            } else {
                                missingId = "vSearchBackground";
                            }
                        } else {
                            missingId = "vSearch";
                        }
                    } else {
                        missingId = "vRefresh";
                    }
                } else {
                    missingId = "tvCancel";
                }
            } else {
                missingId = "rvContent";
            }
        } else {
            missingId = "ivSearch";
        }

        // The name reported is the local variable name, such as vSearchEdit, not the layout ID
        // v_search_edit.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
