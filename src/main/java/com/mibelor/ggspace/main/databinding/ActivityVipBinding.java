/*
 * Exposes the LinearLayout in vipRoot as the binding root. getRoot returns exactly what getVipRoot
 * returns.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityVipBinding implements ViewBinding {
  private LinearLayout vipRoot;

  public LinearLayout getVipRoot() {
    return vipRoot;
  }

  @Override
  public View getRoot() {
    return this.getVipRoot();
  }
}
