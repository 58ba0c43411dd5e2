package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

/**
 * A view binding representing an XML layout file.
 */
@SuppressWarnings("unused")
public final class AccountDialogBinding implements ViewBinding {
  private RelativeLayout rootLayout;

  /**
   * Get the root view for this binding.
   *
   * @return Root view of this binding.
   */
  @Override
  public View getRoot() {
    return rootLayout;
  }

  public RelativeLayout getRootLayout() {
    return rootLayout;
  }

}
