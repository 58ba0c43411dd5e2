/*
 * Binds the personal-games layout, whose root is a FixMLSwipeRefreshLayout holding a game
 * RecyclerView, a refresh layout and a ViewStub for the launch view, all found by id. inflate
 * builds the tree and passes its root to bind. bind checks each required view in turn and throws
 * an exception naming the first one missing, so every field of a returned binding is non-null.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.discover.circle.view.FixMLSwipeRefreshLayout;

public final class FragmentPersonalGamesBinding implements ViewBinding {

    private final FixMLSwipeRefreshLayout rootLayout;
    public final RecyclerView gameList;
    public final FixMLSwipeRefreshLayout refreshLayout;
    public final ViewStub launchStub;

    @Override
    public FixMLSwipeRefreshLayout getRoot() {
        return getRootLayout();
    }

    private FragmentPersonalGamesBinding(FixMLSwipeRefreshLayout rootLayout,
            RecyclerView gameList, FixMLSwipeRefreshLayout refreshLayout,
            ViewStub launchStub) {
        this.rootLayout = rootLayout;
        this.gameList = gameList;
        this.refreshLayout = refreshLayout;
        this.launchStub = launchStub;
    }

    public FixMLSwipeRefreshLayout getRootLayout() {
        return rootLayout;
    }

    public static FragmentPersonalGamesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false returns the inflated root itself. The explicit
        // addView then attaches it to the parent only when asked.
        View view = inflater.inflate(R.layout.fragment_personal_games, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static FragmentPersonalGamesBinding bind(View rootView) {
        RecyclerView gameList = rootView.findViewById(R.id.rv_games);
        String name;
        // The lookup order is rv_games, v_refresh, then vs_launch_game. For example, with the
        // first two found but no stub, the exception names vsLaunchGame.
        if (gameList != null) {
            FixMLSwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.v_refresh);
            if (refreshLayout != null) {
                ViewStub launchStub = rootView.findViewById(R.id.vs_launch_game);
                if (launchStub != null) {
                    // Casts the root to FixMLSwipeRefreshLayout, so a layout with a different root
                    // type throws ClassCastException here.
                    return new FragmentPersonalGamesBinding((FixMLSwipeRefreshLayout) rootView, gameList, refreshLayout, launchStub);
                }
                name = "vsLaunchGame";
            } else {
                name = "vRefresh";
            }
        } else {
            name = "rvGames";
        }
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
