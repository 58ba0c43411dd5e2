/*
 * Binds a dialog layout whose ConstraintLayout root contains a ShapeableImageView, three
 * TextViews, a ProgressBar, a TwoPickerView and a FrameLayout. The inflate overloads create the
 * view tree from R.layout.dialog_two_picker and pass its root to bind, which finds each child by
 * ID and builds the binding through the private constructor; bind can also be called directly on
 * an already inflated view. Every field is final and set once, so a binding keeps the same views
 * for its lifetime.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.TwoPickerView;
import com.google.android.material.imageview.ShapeableImageView;

public final class DialogTwoPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView ivBackground;

  @NonNull
  public final TextView vCancel;

  @NonNull
  public final ProgressBar vLoading;

  @NonNull
  public final TwoPickerView vPicker;

  @NonNull
  public final TextView vRetry;

  @NonNull
  public final TextView vSave;

  @NonNull
  public final FrameLayout vTip;

  private DialogTwoPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivBackground, @NonNull TextView vCancel,
      @NonNull ProgressBar vLoading, @NonNull TwoPickerView vPicker, @NonNull TextView vRetry,
      @NonNull TextView vSave, @NonNull FrameLayout vTip) {
    this.rootView = rootView;
    this.ivBackground = ivBackground;
    this.vCancel = vCancel;
    this.vLoading = vLoading;
    this.vPicker = vPicker;
    this.vRetry = vRetry;
    this.vSave = vSave;
    this.vTip = vTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add getRoot() to a container
   * itself.
   */
  @NonNull
  public static DialogTwoPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTwoPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view manually below; a non-null parent
    // still supplies layout params during inflation.
    View root = inflater.inflate(R.layout.dialog_two_picker, parent, false);
    // Requires a non-null parent when attachToParent is true; with a null parent, addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTwoPickerBinding bind(@NonNull View rootView) {
    // Name of the first view that could not be found, reported in the exception.
    String missingField;
    // Checks the seven child views in declaration order; the first null lookup leaves the block
    // with missingField naming it, so a missing v_retry reports "vRetry".
    missingId: {
      missingField = "ivBackground";
      ShapeableImageView ivBackground = rootView.findViewById(R.id.iv_background);
      if (ivBackground == null) {
        break missingId;
      }

      missingField = "vCancel";
      TextView vCancel = rootView.findViewById(R.id.v_cancel);
      if (vCancel == null) {
        break missingId;
      }

      missingField = "vLoading";
      ProgressBar vLoading = rootView.findViewById(R.id.v_loading);
      if (vLoading == null) {
        break missingId;
      }

      missingField = "vPicker";
      TwoPickerView vPicker = rootView.findViewById(R.id.v_picker);
      if (vPicker == null) {
        break missingId;
      }

      missingField = "vRetry";
      TextView vRetry = rootView.findViewById(R.id.v_retry);
      if (vRetry == null) {
        break missingId;
      }

      missingField = "vSave";
      TextView vSave = rootView.findViewById(R.id.v_save);
      if (vSave == null) {
        break missingId;
      }

      missingField = "vTip";
      FrameLayout vTip = rootView.findViewById(R.id.v_tip);
      if (vTip == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new DialogTwoPickerBinding((ConstraintLayout) rootView, ivBackground, vCancel,
          vLoading, vPicker, vRetry, vSave, vTip);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingField));
  }
}
