package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExLinearLayout;

/**
 * A view binding representing an XML layout file.
 */
@SuppressWarnings("unused")
public final class AbApAccountFunctionItemBinding implements ViewBinding {
  private ExLinearLayout rootLayout;

  /**
   * Get the root view for this binding.
   *
   * @return Root view of this binding.
   */
  @Override
  public View getRoot() {
    return rootLayout;
  }

  public ExLinearLayout getRootLayout() {
    return rootLayout;
  }

}
