/*
 * Wraps a layout rooted in a LinearLayout; getRoot returns the stored field as a View, and
 * getRootView returns it with its LinearLayout type.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class RealNameAuthenticationSucceedLayoutBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }
}
