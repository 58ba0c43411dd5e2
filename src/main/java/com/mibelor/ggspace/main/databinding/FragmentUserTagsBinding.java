/*
 * Implements ViewBinding by returning its BottomRefreshLayout root from getRoot, keeping that
 * subtype in the signature so callers skip a cast.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.community.widgets.BottomRefreshLayout;

public final class FragmentUserTagsBinding implements ViewBinding {
  private BottomRefreshLayout rootView;

  @Override
  public BottomRefreshLayout getRoot() {
    return rootView;
  }
}
