/*
 * Holds a FrameLayout root, returned typed by getRootView and as a plain View by getRoot's
 * delegation.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewLoadEmptyBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public View getRoot() {
    return getRootView();
  }

  public FrameLayout getRootView() {
    return rootView;
  }

}
