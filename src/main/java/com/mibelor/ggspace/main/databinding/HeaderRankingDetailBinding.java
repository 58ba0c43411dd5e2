/*
 * Stores a LinearLayout root and exposes it through getRoot, the only method ViewBinding asks for.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class HeaderRankingDetailBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
