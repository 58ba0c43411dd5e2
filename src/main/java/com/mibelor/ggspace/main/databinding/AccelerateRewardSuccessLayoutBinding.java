package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * A view binding representing an XML layout file.
 */
@SuppressWarnings("unused")
public final class AccelerateRewardSuccessLayoutBinding implements ViewBinding {
  private LinearLayout rootLayout;

  /**
   * Get the root view for this binding.
   *
   * @return Root view of this binding.
   */
  @Override
  public View getRoot() {
    return rootLayout;
  }

  public LinearLayout getRootLayout() {
    return rootLayout;
  }

}
