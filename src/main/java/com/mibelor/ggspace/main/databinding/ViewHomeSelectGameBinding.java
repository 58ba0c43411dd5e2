/*
 * Binds a game-selection panel whose root is a ConstraintLayout, exposing its required children as
 * final fields. bind first casts the root, then looks up each child by id in a fixed order and
 * throws NullPointerException naming the first one missing. On success the constructor stores
 * every reference. The home binding uses this through its vGameChecked field, calling bind on the
 * included view it finds.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.view.AccButton;

public final class ViewHomeSelectGameBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The same object as rootView: bind passes the cast root in both positions, so this is not a
   * separate child view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AccButton accBtn;

  @NonNull
  public final FrameLayout flDiGame;

  @NonNull
  public final ImageView ivDiGame;

  @NonNull
  public final RecyclerView rvGameFunction;

  @NonNull
  public final TextView tvGameName;

  @NonNull
  public final TextView tvGameTips;

  @NonNull
  public final View vGameCheckedBackground;

  @NonNull
  public final LinearLayout vGameTips;

  public ViewHomeSelectGameBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull AccButton accBtn,
      @NonNull FrameLayout flDiGame, @NonNull ImageView ivDiGame,
      @NonNull RecyclerView rvGameFunction, @NonNull TextView tvGameName,
      @NonNull TextView tvGameTips, @NonNull View vGameCheckedBackground,
      @NonNull LinearLayout vGameTips) {
    this.rootView = rootView;
    this.container = container;
    this.accBtn = accBtn;
    this.flDiGame = flDiGame;
    this.ivDiGame = ivDiGame;
    this.rvGameFunction = rvGameFunction;
    this.tvGameName = tvGameName;
    this.tvGameTips = tvGameTips;
    this.vGameCheckedBackground = vGameCheckedBackground;
    this.vGameTips = vGameTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Unlike the home binding, this casts the root to ConstraintLayout at the top of the block. A
   * root of another type therefore fails with ClassCastException before any child is checked.
   */
  @NonNull
  public static ViewHomeSelectGameBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The root itself serves as container, so it needs no lookup or null check.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Checks start with acc_btn, so it is the id reported when it and later children are all
      // missing.
      id = R.id.acc_btn;
      AccButton accBtn = ViewBindings.findChildViewById(rootView, id);
      if (accBtn == null) {
        break missingId;
      }

      id = R.id.fl_di_game;
      FrameLayout flDiGame = ViewBindings.findChildViewById(rootView, id);
      if (flDiGame == null) {
        break missingId;
      }

      id = R.id.iv_di_game;
      ImageView ivDiGame = ViewBindings.findChildViewById(rootView, id);
      if (ivDiGame == null) {
        break missingId;
      }

      id = R.id.rv_game_function;
      RecyclerView rvGameFunction = ViewBindings.findChildViewById(rootView, id);
      if (rvGameFunction == null) {
        break missingId;
      }

      id = R.id.tv_game_name;
      TextView tvGameName = ViewBindings.findChildViewById(rootView, id);
      if (tvGameName == null) {
        break missingId;
      }

      id = R.id.tv_game_tips;
      TextView tvGameTips = ViewBindings.findChildViewById(rootView, id);
      if (tvGameTips == null) {
        break missingId;
      }

      id = R.id.v_game_checked_background;
      View vGameCheckedBackground = ViewBindings.findChildViewById(rootView, id);
      if (vGameCheckedBackground == null) {
        break missingId;
      }

      id = R.id.v_game_tips;
      LinearLayout vGameTips = ViewBindings.findChildViewById(rootView, id);
      if (vGameTips == null) {
        break missingId;
      }

      // This repeats the cast made at the start of the block, so it cannot fail here.
      return new ViewHomeSelectGameBinding((ConstraintLayout) rootView, container, accBtn,
          flDiGame, ivDiGame, rvGameFunction, tvGameName, tvGameTips, vGameCheckedBackground,
          vGameTips);
    }
    // id still holds the value set just before the failed lookup, so the message names exactly the
    // view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
