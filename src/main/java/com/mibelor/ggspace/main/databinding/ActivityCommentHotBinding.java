/*
 * Exposes a CoordinatorLayout root through the ViewBinding interface; getRoot delegates to
 * getRootLayout, returning the rootView field typed either as View or as CoordinatorLayout.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityCommentHotBinding implements ViewBinding {

  @NonNull
  private CoordinatorLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  
  public CoordinatorLayout getRootLayout() {
    return rootView;
  }
}
