/*
 * Stores a public FrameLayout field and returns it from getRoot as the binding's root view.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogAbFfBuyVipBinding implements ViewBinding {
  @NonNull
  public FrameLayout root;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

}
