/*
 * Exposes the FrameLayout in antiAddictionDialogRoot as the binding root. getRoot delegates to the
 * typed getter, so both accessors yield one view.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class AntiAddictionDialogLayoutBinding implements ViewBinding {
  private FrameLayout antiAddictionDialogRoot;

  public FrameLayout getAntiAddictionDialogRoot() {
    return antiAddictionDialogRoot;
  }

  @Override
  public View getRoot() {
    return this.getAntiAddictionDialogRoot();
  }
}
