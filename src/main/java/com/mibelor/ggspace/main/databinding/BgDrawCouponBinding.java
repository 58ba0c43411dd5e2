/*
 * Exposes the LinearLayout in bgDrawCouponRoot as the binding root. getRoot delegates to
 * getBgDrawCouponRoot and returns the same view.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class BgDrawCouponBinding implements ViewBinding {
  private LinearLayout bgDrawCouponRoot;

  public LinearLayout getBgDrawCouponRoot() {
    return bgDrawCouponRoot;
  }

  @Override
  public View getRoot() {
    return this.getBgDrawCouponRoot();
  }
}
