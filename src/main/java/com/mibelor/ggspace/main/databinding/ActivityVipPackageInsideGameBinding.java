/*
 * Exposes the RelativeLayout in vipPackageInsideGameRoot as the binding root. getRoot delegates to
 * the typed getter and returns the same instance, typed as View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityVipPackageInsideGameBinding implements ViewBinding {
  private RelativeLayout vipPackageInsideGameRoot;

  public RelativeLayout getVipPackageInsideGameRoot() {
    return vipPackageInsideGameRoot;
  }

  @Override
  public View getRoot() {
    return this.getVipPackageInsideGameRoot();
  }
}
