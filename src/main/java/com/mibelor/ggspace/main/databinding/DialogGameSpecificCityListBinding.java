/*
 * Implements ViewBinding with one private ScrollView root field, which getRoot returns to callers
 * unchanged.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

public final class DialogGameSpecificCityListBinding implements ViewBinding {
  private ScrollView rootView;

  @Override
  public ScrollView getRoot() {
    return rootView;
  }
}
