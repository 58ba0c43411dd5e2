/*
 * Implements ViewBinding by returning its FixMLSwipeRefreshLayout root from getRoot, keeping that
 * subtype in the signature so callers skip a cast.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.gs.discover.circle.view.FixMLSwipeRefreshLayout;

public final class FragmentRecommendPlateBinding implements ViewBinding {
  private FixMLSwipeRefreshLayout rootView;

  @Override
  public FixMLSwipeRefreshLayout getRoot() {
    return rootView;
  }
}
