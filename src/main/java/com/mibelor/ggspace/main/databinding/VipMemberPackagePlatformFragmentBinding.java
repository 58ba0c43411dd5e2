/*
 * Holds a root SimplePullRefreshLayout in a public, reassignable field and returns that same
 * reference from getRoot, so callers receive the pull-refresh container itself.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.gs.ui.container.refresh.SimplePullRefreshLayout;

public final class VipMemberPackagePlatformFragmentBinding implements ViewBinding {
  @NonNull
  public SimplePullRefreshLayout rootView;

  @Override
  @NonNull
  public SimplePullRefreshLayout getRoot() {
    return rootView;
  }
}
