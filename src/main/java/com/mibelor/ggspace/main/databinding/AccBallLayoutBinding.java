package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding representing an XML layout file.
 */
@SuppressWarnings("unused")
public final class AccBallLayoutBinding implements ViewBinding {
  private ConstraintLayout rootLayout;

  /**
   * Get the root view for this binding.
   *
   * @return Root view of this binding.
   */
  @Override
  public View getRoot() {
    return rootLayout;
  }

  public ConstraintLayout getRootLayout() {
    return rootLayout;
  }

}
