/*
 * Implements ViewBinding around a single private FrameLayout field, which getRoot returns as the
 * root view.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityLoginV2Binding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
