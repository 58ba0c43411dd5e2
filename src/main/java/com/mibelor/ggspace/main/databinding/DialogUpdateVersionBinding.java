/*
 * Implements ViewBinding by returning the MyLinearLayout held in its private rootView field as the
 * root.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.swipe.MyLinearLayout;

public final class DialogUpdateVersionBinding implements ViewBinding {
  private MyLinearLayout rootView;

  @Override
  public MyLinearLayout getRoot() {
    return rootView;
  }
}
