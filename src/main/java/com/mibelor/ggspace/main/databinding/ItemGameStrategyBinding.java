/*
 * Binds the game-strategy item layout, a ConstraintLayout root with a ShapeableImageView icon and
 * a name TextView. inflate builds the view tree and hands it to bind. bind finds the icon and then
 * the name by id, and each miss jumps to the code that throws. Only when both are found does it
 * build the binding.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibelor.ggspace.main.R;

import com.google.android.material.imageview.ShapeableImageView;

public final class ItemGameStrategyBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView iconView;

  @NonNull
  public final TextView nameView;

  public ItemGameStrategyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView iconView, @NonNull TextView nameView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.nameView = nameView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGameStrategyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView keeps the parent for layout parameters only;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_game_strategy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGameStrategyBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so the error can name a missing one.
    int id;
    missingId: {
      // If iv_strategy is present but tv_strategy_name is absent, id holds the name's id at the
      // break, so the thrown message reports that view.
      id = R.id.iv_strategy;
      ShapeableImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.tv_strategy_name;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ItemGameStrategyBinding((ConstraintLayout) rootView, iconView, nameView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
