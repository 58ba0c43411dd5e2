/*
 * Binds the views of the dialog_create_fighter_order layout to typed final fields so callers reach
 * each child without repeated lookups. The usual path is inflate, which inflates the layout and
 * hands its root to bind; bind can also be called directly on a view that is already inflated.
 * bind looks up thirteen child views by ID in a fixed order and builds the binding only when every
 * one is found, otherwise it throws an exception naming the first missing one. getRoot returns the
 * root ConstraintLayout given to the constructor.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.HeightPercentRecyclerView;

public final class DialogCreateFighterOrderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final RadioButton rbFree;

  @NonNull
  public final RadioButton rbUnfree;

  @NonNull
  public final RadioGroup rgPrice;

  @NonNull
  public final HeightPercentRecyclerView rvRequirements;

  @NonNull
  public final TextView tvPriceLabel;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUserCount;

  @NonNull
  public final TextView tvUserCountLabel;

  @NonNull
  public final View vBackground;

  @NonNull
  public final ImageView vClose;

  @NonNull
  public final TextView vCreate;

  @NonNull
  public final ProgressBar vLoading;

  @NonNull
  public final ConstraintLayout vPrice;

  /**
   * Private, so instances come only from bind, which has already checked every view argument for
   * null; the constructor only stores them.
   */
  private DialogCreateFighterOrderBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull RadioButton rbFree, @NonNull RadioButton rbUnfree, @NonNull RadioGroup rgPrice,
      @NonNull HeightPercentRecyclerView rvRequirements, @NonNull TextView tvPriceLabel,
      @NonNull TextView tvTitle, @NonNull TextView tvUserCount, @NonNull TextView tvUserCountLabel,
      @NonNull View vBackground, @NonNull ImageView vClose, @NonNull TextView vCreate,
      @NonNull ProgressBar vLoading, @NonNull ConstraintLayout vPrice) {
    this.rootLayout = rootLayout;
    this.rbFree = rbFree;
    this.rbUnfree = rbUnfree;
    this.rgPrice = rgPrice;
    this.rvRequirements = rvRequirements;
    this.tvPriceLabel = tvPriceLabel;
    this.tvTitle = tvTitle;
    this.tvUserCount = tvUserCount;
    this.tvUserCountLabel = tvUserCountLabel;
    this.vBackground = vBackground;
    this.vClose = vClose;
    this.vCreate = vCreate;
    this.vLoading = vLoading;
    this.vPrice = vPrice;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootLayout;
  }

  @NonNull
  @Override
  public View getRoot() {
    return getRootLayout();
  }

  /**
   * Convenience form equal to inflate(inflater, null, false): the view is not attached to any
   * parent.
   */
  @NonNull
  public static DialogCreateFighterOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateFighterOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching, so the returned view is the
    // layout's own root rather than the parent; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.dialog_create_fighter_order, parent, false);
    // parent must be non-null when attachToParent is true, otherwise the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout's root ConstraintLayout: lookups search its subtree, and the cast
   * before construction throws ClassCastException for any other root type.
   */
  @NonNull
  public static DialogCreateFighterOrderBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing, used in the exception message.
    String missingName;
    // Each step sets missingName before its lookup, so a break leaves it naming the view that
    // failed; for example, if rv_requirements is absent, rbFree, rbUnfree and rgPrice are found,
    // missingName is "rvRequirements", and the exception message ends with that name.
    missingId: {
      missingName = "rbFree";
      RadioButton rbFree = rootView.findViewById(R.id.rb_free);
      if (rbFree == null) {
        break missingId;
      }

      missingName = "rbUnfree";
      RadioButton rbUnfree = rootView.findViewById(R.id.rb_unfree);
      if (rbUnfree == null) {
        break missingId;
      }

      missingName = "rgPrice";
      RadioGroup rgPrice = rootView.findViewById(R.id.rg_price);
      if (rgPrice == null) {
        break missingId;
      }

      missingName = "rvRequirements";
      HeightPercentRecyclerView rvRequirements = rootView.findViewById(R.id.rv_requirements);
      if (rvRequirements == null) {
        break missingId;
      }

      missingName = "tvPriceLabel";
      TextView tvPriceLabel = rootView.findViewById(R.id.tv_price_label);
      if (tvPriceLabel == null) {
        break missingId;
      }

      missingName = "tvTitle";
      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      missingName = "tvUserCount";
      TextView tvUserCount = rootView.findViewById(R.id.tv_user_count);
      if (tvUserCount == null) {
        break missingId;
      }

      missingName = "tvUserCountLabel";
      TextView tvUserCountLabel = rootView.findViewById(R.id.tv_user_count_label);
      if (tvUserCountLabel == null) {
        break missingId;
      }

      missingName = "vBackground";
      View vBackground = rootView.findViewById(R.id.v_background);
      if (vBackground == null) {
        break missingId;
      }

      missingName = "vClose";
      ImageView vClose = rootView.findViewById(R.id.v_close);
      if (vClose == null) {
        break missingId;
      }

      missingName = "vCreate";
      TextView vCreate = rootView.findViewById(R.id.v_create);
      if (vCreate == null) {
        break missingId;
      }

      missingName = "vLoading";
      ProgressBar vLoading = rootView.findViewById(R.id.v_loading);
      if (vLoading == null) {
        break missingId;
      }

      missingName = "vPrice";
      ConstraintLayout vPrice = rootView.findViewById(R.id.v_price);
      if (vPrice == null) {
        break missingId;
      }

      // Every lookup succeeded at this point, so all constructor arguments are non-null as their
      // annotations require.
      return new DialogCreateFighterOrderBinding((ConstraintLayout) rootView, rbFree, rbUnfree,
          rgPrice, rvRequirements, tvPriceLabel, tvTitle, tvUserCount, tvUserCountLabel, vBackground,
          vClose, vCreate, vLoading, vPrice);
    }
    // Reached only through a break, since the block otherwise returns; the message names just the
    // first missing view in lookup order, not all of them.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
