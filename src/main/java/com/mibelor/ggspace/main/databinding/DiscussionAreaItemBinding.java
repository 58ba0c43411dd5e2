/*
 * Implements ViewBinding whose root is an ExConstraintLayout; getRoot returns that typed rootView
 * field so callers need no cast.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExConstraintLayout;

public final class DiscussionAreaItemBinding implements ViewBinding {
  @NonNull
  private ExConstraintLayout rootView;

  @Override
  @NonNull
  public ExConstraintLayout getRoot() {
    return rootView;
  }
}
