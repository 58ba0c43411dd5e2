/*
 * Exposes a VipCardView as this binding's root view, narrowing the return type of getRoot.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.gs.ui.pay.VipCardView;

public final class VipSetMealCardV2Binding implements ViewBinding {
  private VipCardView rootView;

  @Override
  public VipCardView getRoot() {
    return rootView;
  }
}
