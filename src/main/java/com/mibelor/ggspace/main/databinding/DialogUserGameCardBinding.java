/*
 * Implements ViewBinding by returning the ConstraintLayout held in its private rootView field as
 * the root view.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogUserGameCardBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
