package com.mibelor.ggspace.main.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class VipMemberPackageItemBinding implements ViewBinding {
  private FrameLayout rootView;

  /**
   * Narrows the ViewBinding return type, so callers get the FrameLayout root without casting.
   */
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
