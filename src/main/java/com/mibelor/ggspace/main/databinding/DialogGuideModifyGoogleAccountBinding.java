/*
 * Implements ViewBinding with one private LinearLayout root field, which getRoot returns to
 * callers unchanged.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogGuideModifyGoogleAccountBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
