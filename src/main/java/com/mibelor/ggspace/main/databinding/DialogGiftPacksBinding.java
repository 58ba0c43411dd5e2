/*
 * Implements ViewBinding with one private FrameLayout root field, which getRoot returns unchanged.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogGiftPacksBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
