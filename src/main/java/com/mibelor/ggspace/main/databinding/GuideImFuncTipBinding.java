/*
 * Returns a TextView root from getRoot, meeting ViewBinding for a layout that holds no bound child
 * views.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class GuideImFuncTipBinding implements ViewBinding {
  @NonNull
  private TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }
}
