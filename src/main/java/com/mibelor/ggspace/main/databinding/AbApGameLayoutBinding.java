package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.gs.ui.abtestap.ui.ApSwipeRefreshLayout;

/**
 * A view binding representing an XML layout file.
 */
@SuppressWarnings("unused")
public final class AbApGameLayoutBinding implements ViewBinding {
  private ApSwipeRefreshLayout rootLayout;

  /**
   * Get the root view for this binding.
   *
   * @return Root view of this binding.
   */
  @Override
  public View getRoot() {
    return rootLayout;
  }

  public ApSwipeRefreshLayout getRootLayout() {
    return rootLayout;
  }

}
