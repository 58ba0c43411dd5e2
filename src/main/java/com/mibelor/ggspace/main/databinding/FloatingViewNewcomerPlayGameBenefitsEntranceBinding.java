/*
 * Binds the views of the floating_view_newcomer_play_game_benefits_entrance layout, an icon, a tip
 * text and an entrance container, to typed final fields under a FrameLayout root. inflate builds
 * the layout detached, adds it to the parent if asked, and passes the root to bind. bind resolves
 * the three children in order and throws a NullPointerException naming the first missing ID.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibelor.ggspace.main.R;

public final class FloatingViewNewcomerPlayGameBenefitsEntranceBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final LinearLayout vEntrance;

  public FloatingViewNewcomerPlayGameBenefitsEntranceBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivIcon, @NonNull TextView tvTip, @NonNull LinearLayout vEntrance) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvTip = tvTip;
    this.vEntrance = vEntrance;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingViewNewcomerPlayGameBenefitsEntranceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always deferred to the explicit addView below; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.floating_view_newcomer_play_game_benefits_entrance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingViewNewcomerPlayGameBenefitsEntranceBinding bind(@NonNull View rootView) {
    int id;
    // id records the current lookup; any break jumps past the return to the error path, which
    // reports that ID.
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.v_entrance;
      LinearLayout vEntrance = ViewBindings.findChildViewById(rootView, id);
      if (vEntrance == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a root view of any other type throws
      // ClassCastException.
      return new FloatingViewNewcomerPlayGameBenefitsEntranceBinding((FrameLayout) rootView, ivIcon,
          tvTip, vEntrance);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
