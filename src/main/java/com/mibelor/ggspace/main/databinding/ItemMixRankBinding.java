/*
 * Keeps an ExConstraintLayout root in a public, non-final field; getRoot returns that field
 * unchanged, so it must be assigned beforehand.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExConstraintLayout;

public final class ItemMixRankBinding implements ViewBinding {
  @NonNull
  public ExConstraintLayout rootView;

  @Override
  @NonNull
  public ExConstraintLayout getRoot() {
    return rootView;
  }
}
