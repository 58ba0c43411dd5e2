/*
 * Wraps a layout rooted in a SwipeMenuLayout from the swipe-menu library; getRootView returns it
 * with that type, and getRoot returns the same field as a View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

public final class RankingFreeInstallListViewItemBinding implements ViewBinding {
  @NonNull
  private SwipeMenuLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public SwipeMenuLayout getRootView() {
    return rootView;
  }
}
