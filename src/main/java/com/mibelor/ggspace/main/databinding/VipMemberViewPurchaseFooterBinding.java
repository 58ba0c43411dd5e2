package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galtenor.kxqp.community.widgets.DrawableTextView;
import com.mibelor.ggspace.main.R;

public final class VipMemberViewPurchaseFooterBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckBox cbProtocol;

  @NonNull
  public final LinearLayout llCoupon;

  @NonNull
  public final RadioButton rbPayType1;

  @NonNull
  public final RadioButton rbPayType2;

  @NonNull
  public final RadioButton rbPayType3;

  @NonNull
  public final RadioGroup rgPayType;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvAutoRenew;

  @NonNull
  public final DrawableTextView tvCoupon;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvPurchase;

  private VipMemberViewPurchaseFooterBinding(@NonNull View rootView, @NonNull CheckBox cbProtocol, @NonNull LinearLayout llCoupon, @NonNull RadioButton rbPayType1, @NonNull RadioButton rbPayType2, @NonNull RadioButton rbPayType3, @NonNull RadioGroup rgPayType, @NonNull TextView tvAgreement, @NonNull TextView tvAutoRenew, @NonNull DrawableTextView tvCoupon, @NonNull TextView tvDiscount, @NonNull TextView tvPurchase) {
    this.rootView = rootView;
    this.cbProtocol = cbProtocol;
    this.llCoupon = llCoupon;
    this.rbPayType1 = rbPayType1;
    this.rbPayType2 = rbPayType2;
    this.rbPayType3 = rbPayType3;
    this.rgPayType = rgPayType;
    this.tvAgreement = tvAgreement;
    this.tvAutoRenew = tvAutoRenew;
    this.tvCoupon = tvCoupon;
    this.tvDiscount = tvDiscount;
    this.tvPurchase = tvPurchase;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static VipMemberViewPurchaseFooterBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.vip_member_view_purchase_footer, parent);
    return bind(parent);
  }

  @NonNull
  public static VipMemberViewPurchaseFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cb_protocol;
      CheckBox cbProtocol = ViewBindings.findChildViewById(rootView, id);
      if (cbProtocol == null) {
        break missingId;
      }

      id = R.id.ll_coupon;
      LinearLayout llCoupon = ViewBindings.findChildViewById(rootView, id);
      if (llCoupon == null) {
        break missingId;
      }

      id = R.id.rb_pay_type1;
      RadioButton rbPayType1 = ViewBindings.findChildViewById(rootView, id);
      if (rbPayType1 == null) {
        break missingId;
      }

      id = R.id.rb_pay_type2;
      RadioButton rbPayType2 = ViewBindings.findChildViewById(rootView, id);
      if (rbPayType2 == null) {
        break missingId;
      }

      id = R.id.rb_pay_type3;
      RadioButton rbPayType3 = ViewBindings.findChildViewById(rootView, id);
      if (rbPayType3 == null) {
        break missingId;
      }

      id = R.id.rg_pay_type;
      RadioGroup rgPayType = ViewBindings.findChildViewById(rootView, id);
      if (rgPayType == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_auto_renew;
      TextView tvAutoRenew = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoRenew == null) {
        break missingId;
      }

      id = R.id.tv_coupon;
      DrawableTextView tvCoupon = ViewBindings.findChildViewById(rootView, id);
      if (tvCoupon == null) {
        break missingId;
      }

      id = R.id.tv_discount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tv_purchase;
      TextView tvPurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchase == null) {
        break missingId;
      }

      return new VipMemberViewPurchaseFooterBinding(rootView, cbProtocol, llCoupon, rbPayType1, rbPayType2, rbPayType3, rgPayType, tvAgreement, tvAutoRenew, tvCoupon, tvDiscount, tvPurchase);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
