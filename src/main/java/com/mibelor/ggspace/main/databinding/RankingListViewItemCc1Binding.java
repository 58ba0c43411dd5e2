/*
 * Holds an ExLinearLayout root from the view-tracker package and returns that one field from
 * getRoot as a View and, typed, from getRootView.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExLinearLayout;

public final class RankingListViewItemCc1Binding implements ViewBinding {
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
