/*
 * Exposes the ConstraintLayout in userEditRoot as the binding root. getRoot calls getUserEditRoot,
 * so callers get one view whichever accessor they use.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityUserEditBinding implements ViewBinding {
  private ConstraintLayout userEditRoot;

  public ConstraintLayout getUserEditRoot() {
    return userEditRoot;
  }

  @Override
  public View getRoot() {
    return this.getUserEditRoot();
  }
}
