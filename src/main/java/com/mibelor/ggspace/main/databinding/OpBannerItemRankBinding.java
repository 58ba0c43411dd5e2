/*
 * Holds a RoundFrameLayout root in a public, non-final field; getRoot returns it unchanged, so it
 * must be assigned first.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.gs.ui.component.common.widget.RoundFrameLayout;

public final class OpBannerItemRankBinding implements ViewBinding {
  @NonNull
  public RoundFrameLayout rootView;

  @Override
  @NonNull
  public RoundFrameLayout getRoot() {
    return rootView;
  }
}
