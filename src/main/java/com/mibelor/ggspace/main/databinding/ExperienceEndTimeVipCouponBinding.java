/*
 * Implements ViewBinding with a LinearLayout as root; getRoot returns the private rootView field
 * without change.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ExperienceEndTimeVipCouponBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
