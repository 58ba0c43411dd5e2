/*
 * Exposes an AndroidX ConstraintLayout as this binding's root view, narrowing the return type of
 * getRoot.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class WeplayDialogTipsBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
