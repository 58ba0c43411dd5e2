/*
 * Implements ViewBinding for a FrameLayout-rooted layout; getRoot returns the value stored in
 * rootView.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class EmptyAccountListItemBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
