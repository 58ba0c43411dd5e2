/*
 * Holds a FrameLayout root in a public, non-final field that getRoot returns, so it must be
 * assigned first.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemMultiAppImageBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
