/*
 * Exposes a FrameLayout root through the ViewBinding interface; getRoot widens it to View by
 * delegating to getRootLayout, which returns the rootView field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityAliWebViewBinding implements ViewBinding {

  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  
  public FrameLayout getRootLayout() {
    return rootView;
  }
}
