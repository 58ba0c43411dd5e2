/*
 * Wraps a layout whose root is a TextView; getRoot and getRootView return the same field, the
 * latter typed so callers can set text without a cast.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class RiotAccountRegionBinding implements ViewBinding {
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
