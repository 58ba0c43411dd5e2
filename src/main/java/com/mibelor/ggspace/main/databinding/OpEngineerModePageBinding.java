/*
 * Holds a RecyclerView as the root in a public, non-final field; getRoot returns it, and it is
 * null until set.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class OpEngineerModePageBinding implements ViewBinding {
  @NonNull
  public RecyclerView rootView;

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }
}
