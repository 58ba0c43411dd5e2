/*
 * Implements ViewBinding whose single root field has the custom MyLinearLayout type, which getRoot
 * returns unchanged.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.swipe.MyLinearLayout;

public final class DialogMainUpdateVersionBinding implements ViewBinding {
  private MyLinearLayout rootView;

  @Override
  public MyLinearLayout getRoot() {
    return rootView;
  }
}
