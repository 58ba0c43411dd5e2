/*
 * Exposes the ExRelativeLayout in addItemV2Root as the binding root. getRoot forwards to
 * getAddItemV2Root and widens the result to View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExRelativeLayout;

public final class AddItemV2Binding implements ViewBinding {
  private ExRelativeLayout addItemV2Root;

  public ExRelativeLayout getAddItemV2Root() {
    return addItemV2Root;
  }

  @Override
  public View getRoot() {
    return this.getAddItemV2Root();
  }
}
