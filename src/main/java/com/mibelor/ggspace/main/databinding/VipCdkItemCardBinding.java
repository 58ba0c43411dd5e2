/*
 * Holds a root LinearLayout in a public, reassignable field and returns that same reference from
 * getRoot.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VipCdkItemCardBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
