/*
 * Exposes the ConstraintLayout in transparentRoot as the binding root. getRoot widens the typed
 * getter's result to View for the ViewBinding interface.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityTransparentBinding implements ViewBinding {
  private ConstraintLayout transparentRoot;

  public ConstraintLayout getTransparentRoot() {
    return transparentRoot;
  }

  @Override
  public View getRoot() {
    return this.getTransparentRoot();
  }
}
