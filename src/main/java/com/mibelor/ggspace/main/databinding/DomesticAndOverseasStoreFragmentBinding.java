/*
 * Implements ViewBinding for a RelativeLayout-rooted layout; getRoot simply returns the value
 * stored in rootView.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DomesticAndOverseasStoreFragmentBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
