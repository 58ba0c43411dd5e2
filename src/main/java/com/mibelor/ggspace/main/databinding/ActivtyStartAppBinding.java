/*
 * Exposes the FrameLayout in startAppRoot as the binding root. getRoot returns whatever
 * getStartAppRoot returns.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivtyStartAppBinding implements ViewBinding {
  private FrameLayout startAppRoot;

  public FrameLayout getStartAppRoot() {
    return startAppRoot;
  }

  @Override
  public View getRoot() {
    return this.getStartAppRoot();
  }
}
