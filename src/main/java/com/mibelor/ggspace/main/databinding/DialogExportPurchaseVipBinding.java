/*
 * Binds the dialog_export_purchase_vip layout to eleven typed child views plus its
 * ConstraintLayout root. inflate builds the view tree from the layout and passes the tree's root
 * to bind. bind looks up each required child by ID in a fixed order. It either constructs the
 * binding with all of them or throws, naming the first ID it could not find. Fields are final and
 * set once in the constructor, so a binding produced by bind holds every view it looked up.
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
import com.galtenor.kxqp.community.widgets.DrawableTextView;
import com.galtenor.kxqp.gs.ui.view.VipMemberPurchaseFooter;

public final class DialogExportPurchaseVipBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView rvGoods;

  @NonNull
  public final RecyclerView rvVipBenefit;

  @NonNull
  public final TextView tvLine;

  @NonNull
  public final DrawableTextView tvMoreVip;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvVipTitle;

  @NonNull
  public final ImageView vClose;

  @NonNull
  public final View vContent;

  @NonNull
  public final View vLine;

  @NonNull
  public final View vTop;

  @NonNull
  public final VipMemberPurchaseFooter vVipPurchaseFooter;

  /**
   * Stores the views as given without checking them; bind is the path that ensures each one was
   * actually found.
   */
  public DialogExportPurchaseVipBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvGoods, @NonNull RecyclerView rvVipBenefit, @NonNull TextView tvLine,
      @NonNull DrawableTextView tvMoreVip, @NonNull TextView tvTip, @NonNull TextView tvVipTitle,
      @NonNull ImageView vClose, @NonNull View vContent, @NonNull View vLine, @NonNull View vTop,
      @NonNull VipMemberPurchaseFooter vVipPurchaseFooter) {
    this.rootLayout = rootView;
    this.rvGoods = rvGoods;
    this.rvVipBenefit = rvVipBenefit;
    this.tvLine = tvLine;
    this.tvMoreVip = tvMoreVip;
    this.tvTip = tvTip;
    this.tvVipTitle = tvVipTitle;
    this.vClose = vClose;
    this.vContent = vContent;
    this.vLine = vLine;
    this.vTop = vTop;
    this.vVipPurchaseFooter = vVipPurchaseFooter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static DialogExportPurchaseVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExportPurchaseVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the layout's own root rather than
    // the parent, while the parent can still supply layout params. Attaching is then done by hand,
    // so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.dialog_export_purchase_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExportPurchaseVipBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup stores its ID before searching, so after a break, id names exactly the view
      // that failed. For example, if rv_goods is found but rv_vip_benefit is not, the message
      // names rv_vip_benefit, and the later IDs are never checked.
      id = R.id.rv_goods;
      RecyclerView rvGoods = ViewBindings.findChildViewById(rootView, id);
      if (rvGoods == null) {
        break missingId;
      }

      id = R.id.rv_vip_benefit;
      RecyclerView rvVipBenefit = ViewBindings.findChildViewById(rootView, id);
      if (rvVipBenefit == null) {
        break missingId;
      }

      id = R.id.tv_line;
      TextView tvLine = ViewBindings.findChildViewById(rootView, id);
      if (tvLine == null) {
        break missingId;
      }

      id = R.id.tv_more_vip;
      DrawableTextView tvMoreVip = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreVip == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_vip_title;
      TextView tvVipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVipTitle == null) {
        break missingId;
      }

      id = R.id.v_close;
      ImageView vClose = ViewBindings.findChildViewById(rootView, id);
      if (vClose == null) {
        break missingId;
      }

      id = R.id.v_content;
      View vContent = ViewBindings.findChildViewById(rootView, id);
      if (vContent == null) {
        break missingId;
      }

      id = R.id.v_line;
      View vLine = ViewBindings.findChildViewById(rootView, id);
      if (vLine == null) {
        break missingId;
      }

      id = R.id.v_top;
      View vTop = ViewBindings.findChildViewById(rootView, id);
      if (vTop == null) {
        break missingId;
      }

      id = R.id.v_vip_purchase_footer;
      VipMemberPurchaseFooter vVipPurchaseFooter = ViewBindings.findChildViewById(rootView, id);
      if (vVipPurchaseFooter == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the cast assumes the root view is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new DialogExportPurchaseVipBinding((ConstraintLayout) rootView, rvGoods, rvVipBenefit,
          tvLine, tvMoreVip, tvTip, tvVipTitle, vClose, vContent, vLine, vTop, vVipPurchaseFooter);
    }
    // getResourceName turns the integer ID into its full resource name, so the error message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
