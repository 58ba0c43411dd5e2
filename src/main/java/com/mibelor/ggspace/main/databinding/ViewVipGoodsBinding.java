/*
 * Holds a root LinearLayout in a public, reassignable field and returns that same reference from
 * getRoot for ViewBinding callers.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 会员页面商品列表
 */
public final class ViewVipGoodsBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
