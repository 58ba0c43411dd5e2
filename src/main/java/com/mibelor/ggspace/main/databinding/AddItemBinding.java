/*
 * Exposes the ExRelativeLayout in addItemRoot as the binding root. getRoot returns the same
 * instance as getAddItemRoot, typed as View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExRelativeLayout;

public final class AddItemBinding implements ViewBinding {
  private ExRelativeLayout addItemRoot;

  public ExRelativeLayout getAddItemRoot() {
    return addItemRoot;
  }

  @Override
  public View getRoot() {
    return this.getAddItemRoot();
  }
}
