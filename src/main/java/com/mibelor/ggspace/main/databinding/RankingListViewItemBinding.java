/*
 * Wraps a layout rooted in an ExLinearLayout from the view-tracker package; getRootView keeps that
 * concrete type, and getRoot returns the same field for ViewBinding.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExLinearLayout;

public final class RankingListViewItemBinding implements ViewBinding {
  @NonNull
  private ExLinearLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public ExLinearLayout getRootView() {
    return rootView;
  }
}
