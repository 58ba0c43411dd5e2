/*
 * Implements ViewBinding whose root is an ExLinearLayout; getRoot returns that typed rootView
 * field, so callers need no cast.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExLinearLayout;

public final class FeatureTagListViewBinding implements ViewBinding {
  @NonNull
  private ExLinearLayout rootView;

  @Override
  @NonNull
  public ExLinearLayout getRoot() {
    return rootView;
  }
}
