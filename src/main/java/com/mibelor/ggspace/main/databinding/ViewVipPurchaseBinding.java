/*
 * Turns the view_vip_purchase layout into a holder of typed view references. inflate builds the
 * view tree and passes its root to bind, which looks up seven child views by resource id and wraps
 * them, together with the root cast to ConstraintLayout, in final fields that callers read
 * directly. If any child cannot be found, bind throws NullPointerException naming the first
 * missing id, so the lookup order decides which id is reported.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.view.VipMemberPurchaseFooter;

public final class ViewVipPurchaseBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivPullDown;

  @NonNull
  public final RecyclerView rvVipPackage;

  @NonNull
  public final TextView openVipButton;

  @NonNull
  public final TextView openVipText1;

  @NonNull
  public final TextView openVipText2;

  @NonNull
  public final VipMemberPurchaseFooter purchaseFooter;

  @NonNull
  public final TextView vipMemberPackageDesc;

  /**
   * Stores the references without checking them; bind calls this only after every child lookup has
   * returned non-null.
   */
  public ViewVipPurchaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivPullDown, @NonNull RecyclerView rvVipPackage,
      @NonNull TextView openVipButton, @NonNull TextView openVipText1, @NonNull TextView openVipText2,
      @NonNull VipMemberPurchaseFooter purchaseFooter, @NonNull TextView vipMemberPackageDesc) {
    this.rootView = rootView;
    this.ivPullDown = ivPullDown;
    this.rvVipPackage = rvVipPackage;
    this.openVipButton = openVipButton;
    this.openVipText1 = openVipText1;
    this.openVipText2 = openVipText2;
    this.purchaseFooter = purchaseFooter;
    this.vipMemberPackageDesc = vipMemberPackageDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVipPurchaseBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it still holds the id that was not found and
    // the error message can name it.
    int id;
    // A labelled block gives a single failure path: any lookup that returns null breaks out to the
    // throw below, and a normal exit from the block happens only through the return.
    missingId: {
      id = R.id.iv_scroll_down;
      ImageView ivPullDown = ViewBindings.findChildViewById(rootView, id);
      if (ivPullDown == null) {
        break missingId;
      }

      id = R.id.rv_goods;
      RecyclerView rvVipPackage = ViewBindings.findChildViewById(rootView, id);
      if (rvVipPackage == null) {
        break missingId;
      }

      id = R.id.tv_open_vip;
      TextView openVipButton = ViewBindings.findChildViewById(rootView, id);
      if (openVipButton == null) {
        break missingId;
      }

      id = R.id.tv_open_vip_text1;
      TextView openVipText1 = ViewBindings.findChildViewById(rootView, id);
      if (openVipText1 == null) {
        break missingId;
      }

      id = R.id.tv_open_vip_text2;
      TextView openVipText2 = ViewBindings.findChildViewById(rootView, id);
      if (openVipText2 == null) {
        break missingId;
      }

      id = R.id.v_vip_purchase_footer;
      VipMemberPurchaseFooter purchaseFooter = ViewBindings.findChildViewById(rootView, id);
      if (purchaseFooter == null) {
        break missingId;
      }

      id = R.id.vip_member_package_desc;
      TextView vipMemberPackageDesc = ViewBindings.findChildViewById(rootView, id);
      if (vipMemberPackageDesc == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; any other root type
      // would fail here with ClassCastException.
      return new ViewVipPurchaseBinding((ConstraintLayout) rootView, ivPullDown, rvVipPackage,
          openVipButton, openVipText1, openVipText2, purchaseFooter, vipMemberPackageDesc);
    }
    // getResourceName turns the integer id into its package:type/entry form, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewVipPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes inflate return the layout root itself rather than
    // the parent, while parent still supplies layout params; parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_vip_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
