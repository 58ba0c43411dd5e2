/*
 * Wraps a layout rooted in the library's PullRefreshLayout; getRootView returns it with that type
 * so callers reach refresh methods, while getRoot returns the same field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout;

public final class RankFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private PullRefreshLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public PullRefreshLayout getRootView() {
    return rootView;
  }
}
