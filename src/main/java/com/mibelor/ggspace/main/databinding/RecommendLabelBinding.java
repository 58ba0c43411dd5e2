/*
 * Wraps a layout whose root is itself a TextView, so getRootView gives text methods directly while
 * getRoot returns the same field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class RecommendLabelBinding implements ViewBinding {
  @NonNull
  private TextView rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public TextView getRootView() {
    return rootView;
  }
}
