/*
 * Exposes a LinearLayout root; getRoot gives it as a View for ViewBinding, and getRootView returns
 * the same field as a LinearLayout.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class RecommendDetailContentTitleBinding implements ViewBinding {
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
