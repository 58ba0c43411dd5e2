/*
 * Collects an operate icon, a tip text and a tip container from a view tree into final fields.
 * inflate adds the layout's views straight into the given parent and then binds that parent, so
 * the parent itself is the root; bind finds each view by ID and throws when one is absent.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;

public final class ViewFighterOperatesBinding implements ViewBinding {
  /**
   * After inflate this is the caller's parent group, not a newly created child view.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView operateIcon;

  @NonNull
  public final TextView tip;

  @NonNull
  public final LinearLayout tipContainer;

  private ViewFighterOperatesBinding(@NonNull View rootView, @NonNull ImageView operateIcon,
      @NonNull TextView tip, @NonNull LinearLayout tipContainer) {
    this.rootView = rootView;
    this.operateIcon = operateIcon;
    this.tip = tip;
    this.tipContainer = tipContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFighterOperatesBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent throws before inflating, because the layout's views need a group to be
    // attached into.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_fighter_operates, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewFighterOperatesBinding bind(@NonNull View rootView) {
    String missingId;
    // Lookups run in order and break out at the first null, so only that name is reported; with
    // iv_operate found but tv_tip absent, the message ends in tvTip and v_tip is never checked.
    missingId: {
      ImageView operateIcon = rootView.findViewById(R.id.iv_operate);
      if (operateIcon == null) {
        missingId = "ivOperate";
        break missingId;
      }

      TextView tip = rootView.findViewById(R.id.tv_tip);
      if (tip == null) {
        missingId = "tvTip";
        break missingId;
      }

      LinearLayout tipContainer = rootView.findViewById(R.id.v_tip);
      if (tipContainer == null) {
        missingId = "vTip";
        break missingId;
      }

      return new ViewFighterOperatesBinding(rootView, operateIcon, tip, tipContainer);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
