/*
 * Implements ViewBinding by returning its root from getRoot, typed as SwipeRefreshLayout so
 * callers can use refresh methods without casting.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentSearchArticleResultBinding implements ViewBinding {
  private SwipeRefreshLayout rootView;

  @Override
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }
}
