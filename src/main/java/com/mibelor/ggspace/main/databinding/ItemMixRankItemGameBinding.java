/*
 * Holds a LinearLayout root and returns it through getRoot, as the ViewBinding contract requires.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemMixRankItemGameBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

}
