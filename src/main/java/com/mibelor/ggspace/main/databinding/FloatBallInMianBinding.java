/*
 * Implements ViewBinding whose root is a ScrollVerticalLinearLayout; getRoot returns that typed
 * rootView field, so callers need no cast.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.gs.view.ScrollVerticalLinearLayout;

public final class FloatBallInMianBinding implements ViewBinding {
  @NonNull
  private ScrollVerticalLinearLayout rootView;

  @Override
  @NonNull
  public ScrollVerticalLinearLayout getRoot() {
    return rootView;
  }
}
