/*
 * Implements ViewBinding where the root is itself a ProgressBar; getRoot returns the rootView
 * field.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DownProgressMainBinding implements ViewBinding {
  @NonNull
  private ProgressBar rootView;

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }
}
