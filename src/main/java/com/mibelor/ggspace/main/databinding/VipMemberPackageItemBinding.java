/*
 * Holds typed references to the seven TextViews of the vip_member_package_item layout, which has a
 * FrameLayout root. Both inflate overloads build the view tree from
 * R.layout.vip_member_package_item and pass it to bind. bind looks up each child by ID in a fixed
 * order and builds the binding only when all seven are found; otherwise it throws with the first
 * missing ID.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.mibelor.ggspace.main.R;

public final class VipMemberPackageItemBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public final TextView autoRenewTips;

  @NonNull
  public final TextView packageName;

  @NonNull
  public final TextView packageOriginalPrice;

  @NonNull
  public final TextView packagePrice;

  @NonNull
  public final TextView packageTips;

  @NonNull
  public final TextView packageTotalPrice;

  @NonNull
  public final TextView packageUnit;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private VipMemberPackageItemBinding(@NonNull FrameLayout rootView, @NonNull TextView autoRenewTips, @NonNull TextView packageName, @NonNull TextView packageOriginalPrice, @NonNull TextView packagePrice, @NonNull TextView packageTips, @NonNull TextView packageTotalPrice, @NonNull TextView packageUnit) {
    this.rootView = rootView;
    this.autoRenewTips = autoRenewTips;
    this.packageName = packageName;
    this.packageOriginalPrice = packageOriginalPrice;
    this.packagePrice = packagePrice;
    this.packageTips = packageTips;
    this.packageTotalPrice = packageTotalPrice;
    this.packageUnit = packageUnit;
  }

  /**
   * Inflates with no parent, so the root is neither attached nor given layout params by a
   * container.
   */
  @NonNull
  public static VipMemberPackageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VipMemberPackageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params from parent, and inflate
    // returns the item root itself rather than the parent; attaching, when asked for, happens just
    // below.
    View root = inflater.inflate(R.layout.vip_member_package_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView must be a FrameLayout that contains all seven IDs. A missing child ends
   * in a NullPointerException, and a root of another type fails with a ClassCastException at the
   * cast before the constructor call.
   */
  @NonNull
  public static VipMemberPackageItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block past the return, and id still holds the
    // ID that was being sought. For example, if auto_renew_tips and package_name are found but
    // package_original_price is not, id equals R.id.package_original_price when control reaches
    // the throw.
    missingId: {
      id = R.id.auto_renew_tips;
      TextView autoRenewTips = ViewBindings.findChildViewById(rootView, id);
      if (autoRenewTips == null) {
        break missingId;
      }

      id = R.id.package_name;
      TextView packageName = ViewBindings.findChildViewById(rootView, id);
      if (packageName == null) {
        break missingId;
      }

      id = R.id.package_original_price;
      TextView packageOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (packageOriginalPrice == null) {
        break missingId;
      }

      id = R.id.package_price;
      TextView packagePrice = ViewBindings.findChildViewById(rootView, id);
      if (packagePrice == null) {
        break missingId;
      }

      id = R.id.package_tips;
      TextView packageTips = ViewBindings.findChildViewById(rootView, id);
      if (packageTips == null) {
        break missingId;
      }

      id = R.id.package_total_price;
      TextView packageTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (packageTotalPrice == null) {
        break missingId;
      }

      id = R.id.package_unit;
      TextView packageUnit = ViewBindings.findChildViewById(rootView, id);
      if (packageUnit == null) {
        break missingId;
      }

      return new VipMemberPackageItemBinding((FrameLayout) rootView, autoRenewTips, packageName, packageOriginalPrice, packagePrice, packageTips, packageTotalPrice, packageUnit);
    }
    // Reached only through a break; turns the numeric ID into its resource name so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
