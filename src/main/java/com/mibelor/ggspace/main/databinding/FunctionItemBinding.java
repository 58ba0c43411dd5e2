/*
 * Holds a GestureLinearLayout as the root view and returns it through getRoot to satisfy the
 * ViewBinding contract.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.gs.view.other.GestureLinearLayout;

public final class FunctionItemBinding implements ViewBinding {
  @NonNull
  private GestureLinearLayout rootView;

  @Override
  @NonNull
  public GestureLinearLayout getRoot() {
    return rootView;
  }
}
