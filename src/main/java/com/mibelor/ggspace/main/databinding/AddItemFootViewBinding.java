/*
 * Exposes the RelativeLayout in addItemFootViewRoot as the binding root. getRoot delegates to the
 * typed getter, so both return one view.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class AddItemFootViewBinding implements ViewBinding {
  private RelativeLayout addItemFootViewRoot;

  public RelativeLayout getAddItemFootViewRoot() {
    return addItemFootViewRoot;
  }

  @Override
  public View getRoot() {
    return this.getAddItemFootViewRoot();
  }
}
