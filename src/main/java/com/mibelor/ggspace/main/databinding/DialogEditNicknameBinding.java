/*
 * A ViewBinding whose getRoot simply delegates to getRootLayout, returning whatever view the
 * private FrameLayout field rootLayout holds.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogEditNicknameBinding implements ViewBinding {
  private FrameLayout rootLayout;

  public FrameLayout getRootLayout() {
    return this.rootLayout;
  }

  @Override
  public View getRoot() {
    return getRootLayout();
  }
}
