/*
 * A ViewBinding whose getRoot delegates to getRootLayout, so the generic View root and the typed
 * ConstraintLayout accessor return the same rootLayout field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogCreateVoiceRoomBinding implements ViewBinding {
  private ConstraintLayout rootLayout;

  public ConstraintLayout getRootLayout() {
    return this.rootLayout;
  }

  @Override
  public View getRoot() {
    return getRootLayout();
  }
}
