/*
 * A ViewBinding whose getRoot simply delegates to getRootLayout, returning whatever view the
 * private LinearLayout field rootLayout holds.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogDiamondConvertStep3Binding implements ViewBinding {
  private LinearLayout rootLayout;

  public LinearLayout getRootLayout() {
    return this.rootLayout;
  }

  @Override
  public View getRoot() {
    return getRootLayout();
  }
}
