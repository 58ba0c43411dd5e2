/*
 * Exposes a LinearLayout root through ViewBinding; getRoot delegates to getRootLayout, so the
 * rootView field is returned typed as View or as LinearLayout.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityDiamondRechargeBinding implements ViewBinding {

  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  
  public LinearLayout getRootLayout() {
    return rootView;
  }
}
