/*
 * Exposes a RelativeLayout root through ViewBinding; getRoot delegates to getRootLayout, which
 * returns the rootView field, either widened to View or kept as RelativeLayout.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityAvatarFrameBinding implements ViewBinding {

  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  
  public RelativeLayout getRootLayout() {
    return rootView;
  }
}
