/*
 * Exposes the LinearLayout in autoImportWxRoot as the binding root. getRoot returns exactly what
 * getAutoImportWxRoot returns.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class AutoImportWxBinding implements ViewBinding {
  private LinearLayout autoImportWxRoot;

  public LinearLayout getAutoImportWxRoot() {
    return autoImportWxRoot;
  }

  @Override
  public View getRoot() {
    return this.getAutoImportWxRoot();
  }
}
