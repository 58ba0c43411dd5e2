/*
 * Implements ViewBinding over an ExRelativeLayout root, which getRoot returns as is; the binding
 * keeps no child view references.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExRelativeLayout;

public final class GainFreeVipLayoutBinding implements ViewBinding {
  @NonNull
  private ExRelativeLayout rootView;

  @Override
  @NonNull
  public ExRelativeLayout getRoot() {
    return rootView;
  }
}
