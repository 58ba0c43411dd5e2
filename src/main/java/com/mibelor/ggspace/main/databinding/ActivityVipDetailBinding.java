/*
 * Exposes the FrameLayout in vipDetailRoot as the binding root. getRoot forwards to
 * getVipDetailRoot and returns the same view, typed as View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityVipDetailBinding implements ViewBinding {
  private FrameLayout vipDetailRoot;

  public FrameLayout getVipDetailRoot() {
    return vipDetailRoot;
  }

  @Override
  public View getRoot() {
    return this.getVipDetailRoot();
  }
}
