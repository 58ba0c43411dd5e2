/*
 * Binds five child views of an inflated dialog layout to typed final fields. Callers pass the
 * layout's root view to bind. bind looks up each child by resource ID in a fixed order and builds
 * the binding only when all five are found. Otherwise it throws a NullPointerException naming the
 * first missing view.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;

public final class DialogManitoFinalFighterFinishedBinding implements ViewBinding {
  /**
   * Root returned by getRoot. bind obtains it by casting its argument, so the root must be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView confirm;

  @NonNull
  public final TextView oneMoreGame;

  @NonNull
  public final TextView tip;

  @NonNull
  public final TextView title;

  /**
   * Looked up under R.id.v_root inside the root view, and kept apart from rootView even though
   * both are ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout vRoot;

  /**
   * Private, so instances come only from bind, after every view has been checked for null.
   */
  private DialogManitoFinalFighterFinishedBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView confirm, @NonNull TextView oneMoreGame, @NonNull TextView tip,
      @NonNull TextView title, @NonNull ConstraintLayout vRoot) {
    this.rootView = rootView;
    this.confirm = confirm;
    this.oneMoreGame = oneMoreGame;
    this.tip = tip;
    this.title = title;
    this.vRoot = vRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogManitoFinalFighterFinishedBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the name of the first view that is missing.
    int id;
    String missingId;
    missingId: {
      id = R.id.tv_confirm;
      TextView confirm = rootView.findViewById(id);
      if (confirm == null) {
        missingId = "tvConfirm";
        break missingId;
      }

      id = R.id.tv_one_more_game;
      TextView oneMoreGame = rootView.findViewById(id);
      if (oneMoreGame == null) {
        missingId = "tvOneMoreGame";
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tip = rootView.findViewById(id);
      if (tip == null) {
        missingId = "tvTip";
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        missingId = "tvTitle";
        break missingId;
      }

      id = R.id.v_root;
      ConstraintLayout vRoot = rootView.findViewById(id);
      if (vRoot == null) {
        missingId = "vRoot";
        break missingId;
      }

      // Reached only when all five lookups succeed. For example, a missing tv_one_more_game ends
      // the block earlier, and the message ends with tvOneMoreGame.
      return new DialogManitoFinalFighterFinishedBinding((ConstraintLayout) rootView, confirm,
          oneMoreGame, tip, title, vRoot);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
