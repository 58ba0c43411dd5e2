/*
 * Wraps a FrameLayout root; getRoot forwards to getRootView, widening the stored layout to View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewLoadErrorBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public View getRoot() {
    return getRootView();
  }

  public FrameLayout getRootView() {
    return rootView;
  }

}
