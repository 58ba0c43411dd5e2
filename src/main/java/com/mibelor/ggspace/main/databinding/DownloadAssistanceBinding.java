/*
 * Implements ViewBinding for a ScrollView-rooted layout; getRoot returns the value held in
 * rootView.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DownloadAssistanceBinding implements ViewBinding {
  @NonNull
  private ScrollView rootView;

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
