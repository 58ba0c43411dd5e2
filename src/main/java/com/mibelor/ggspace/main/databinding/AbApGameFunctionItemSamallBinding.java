/*
 * Holds a public ExFrameLayout field and hands it back from getRoot as this view binding's root.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExFrameLayout;

public final class AbApGameFunctionItemSamallBinding implements ViewBinding {
  @NonNull
  public ExFrameLayout root;

  @Override
  @NonNull
  public ExFrameLayout getRoot() {
    return root;
  }

}
