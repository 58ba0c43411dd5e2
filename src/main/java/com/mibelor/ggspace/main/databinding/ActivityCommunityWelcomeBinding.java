/*
 * Exposes a layout whose root is a SwipeRefreshLayout through ViewBinding; getRoot delegates to
 * getRootLayout, so the rootView field comes back as View or SwipeRefreshLayout.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityCommunityWelcomeBinding implements ViewBinding {

  @NonNull
  private SwipeRefreshLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  
  public SwipeRefreshLayout getRootLayout() {
    return rootView;
  }
}
