/*
 * Keeps a FrameLayout root; getRoot implements ViewBinding by delegating to getRootView, so both
 * return one reference.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewLoadErrorMiddleBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public View getRoot() {
    return getRootView();
  }

  public FrameLayout getRootView() {
    return rootView;
  }

}
