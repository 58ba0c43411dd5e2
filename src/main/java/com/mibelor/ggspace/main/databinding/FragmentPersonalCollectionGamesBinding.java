/*
 * Wraps the inflated personal-collection-games layout, whose root is a FixMLSwipeRefreshLayout
 * holding a RecyclerView. inflate builds the view tree and hands it to bind, which looks up the
 * RecyclerView by id and either returns a binding or throws. The rootView and swipeRefresh fields
 * both refer to the root object.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibelor.ggspace.main.R;

import com.galtenor.kxqp.gs.discover.circle.view.FixMLSwipeRefreshLayout;

public final class FragmentPersonalCollectionGamesBinding implements ViewBinding {
  @NonNull
  public final FixMLSwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView rvGames;

  @NonNull
  public final FixMLSwipeRefreshLayout swipeRefresh;

  public FragmentPersonalCollectionGamesBinding(@NonNull FixMLSwipeRefreshLayout rootView,
      @NonNull RecyclerView rvGames, @NonNull FixMLSwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.rvGames = rvGames;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public FixMLSwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPersonalCollectionGamesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and calling addView afterwards means parent only supplies layout
    // parameters; when attachToParent is true, parent must not be null, because addView is called
    // on it.
    View root = inflater.inflate(R.layout.fragment_personal_collection_games, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPersonalCollectionGamesBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so the error can name a missing one.
    int id;
    missingId: {
      id = R.id.rv_games;
      RecyclerView rvGames = ViewBindings.findChildViewById(rootView, id);
      if (rvGames == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up, so a root of any other type throws
      // ClassCastException.
      FixMLSwipeRefreshLayout swipeRefresh = (FixMLSwipeRefreshLayout) rootView;

      return new FragmentPersonalCollectionGamesBinding((FixMLSwipeRefreshLayout) rootView, rvGames,
          swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
