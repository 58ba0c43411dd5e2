/*
 * Implements ViewBinding where the root is itself a TextView; getRoot returns the rootView field.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DownProgressTextBinding implements ViewBinding {
  @NonNull
  private TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }
}
