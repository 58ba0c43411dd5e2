/*
 * Implements ViewBinding by returning the LinearLayout stored in its private rootView field as the
 * root.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogShareWxQqBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
