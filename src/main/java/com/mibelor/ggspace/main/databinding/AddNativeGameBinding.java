/*
 * Exposes the RelativeLayout in addNativeGameRoot as the binding root. getRoot returns exactly
 * what getAddNativeGameRoot returns.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class AddNativeGameBinding implements ViewBinding {
  private RelativeLayout addNativeGameRoot;

  public RelativeLayout getAddNativeGameRoot() {
    return addNativeGameRoot;
  }

  @Override
  public View getRoot() {
    return this.getAddNativeGameRoot();
  }
}
