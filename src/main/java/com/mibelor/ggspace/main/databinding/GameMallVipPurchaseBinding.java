/*
 * Holds a single FrameLayout root and returns it from getRoot; there are no fields for child
 * views.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class GameMallVipPurchaseBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
