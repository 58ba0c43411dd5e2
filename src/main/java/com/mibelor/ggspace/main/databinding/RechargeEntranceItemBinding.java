/*
 * Wraps a layout rooted in an ExRelativeLayout from the view-tracker package; getRootView keeps
 * that type, while getRoot returns the same field for ViewBinding.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExRelativeLayout;

public final class RechargeEntranceItemBinding implements ViewBinding {
  @NonNull
  private ExRelativeLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public ExRelativeLayout getRootView() {
    return rootView;
  }
}
