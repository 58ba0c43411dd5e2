/*
 * Exposes the RelativeLayout in addNativeGameNewRoot as the binding root. getRoot delegates to the
 * typed getter and returns the same view.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class AddNativeGameNewBinding implements ViewBinding {
  private RelativeLayout addNativeGameNewRoot;

  public RelativeLayout getAddNativeGameNewRoot() {
    return addNativeGameNewRoot;
  }

  @Override
  public View getRoot() {
    return this.getAddNativeGameNewRoot();
  }
}
