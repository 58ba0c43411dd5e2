/*
 * A ViewBinding whose getRoot simply delegates to getRootLayout, returning whatever view the
 * private RelativeLayout field rootLayout holds.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogExportTipsBinding implements ViewBinding {
  private RelativeLayout rootLayout;

  public RelativeLayout getRootLayout() {
    return this.rootLayout;
  }

  @Override
  public View getRoot() {
    return getRootLayout();
  }
}
