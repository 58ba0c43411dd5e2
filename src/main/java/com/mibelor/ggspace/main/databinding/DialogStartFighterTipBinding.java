/*
 * Binds a dialog layout whose root is a ConstraintLayout containing five TextViews found by ID.
 * The static bind method looks each one up under the given root and passes them to the private
 * constructor, so instances exist only after every view was found, and all fields are final and
 * set once.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;

public final class DialogStartFighterTipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvTipOne;

  @NonNull
  public final TextView tvTipTwo;

  @NonNull
  public final TextView tvTitle;

  private DialogStartFighterTipBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvCancel, @NonNull TextView tvConfirm, @NonNull TextView tvTipOne,
      @NonNull TextView tvTipTwo, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvTipOne = tvTipOne;
    this.tvTipTwo = tvTipTwo;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up the five TextViews in a fixed order (cancel, confirm, tip one, tip two, title); the
   * first lookup that returns null breaks out of the labeled block straight to the throw, so later
   * views are not searched.
   */
  @NonNull
  public static DialogStartFighterTipBinding bind(@NonNull View rootView) {
    // Name of the first view that could not be found, reported in the exception.
    String missingField;
    missingId: {
      missingField = "tvCancel";
      TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
      if (tvCancel == null) {
        break missingId;
      }

      missingField = "tvConfirm";
      TextView tvConfirm = rootView.findViewById(R.id.tv_confirm);
      if (tvConfirm == null) {
        break missingId;
      }

      missingField = "tvTipOne";
      TextView tvTipOne = rootView.findViewById(R.id.tv_tip_one);
      if (tvTipOne == null) {
        break missingId;
      }

      missingField = "tvTipTwo";
      TextView tvTipTwo = rootView.findViewById(R.id.tv_tip_two);
      if (tvTipTwo == null) {
        break missingId;
      }

      missingField = "tvTitle";
      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all five views were found; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new DialogStartFighterTipBinding((ConstraintLayout) rootView, tvCancel, tvConfirm,
          tvTipOne, tvTipTwo, tvTitle);
    }
    // Example: if tv_confirm is absent, missingField was last set to "tvConfirm", giving "Missing
    // required view with ID: tvConfirm".
    throw new NullPointerException("Missing required view with ID: ".concat(missingField));
  }
}
