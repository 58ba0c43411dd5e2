/*
 * Exposes the RelativeLayout in bottomGroudRoot as the binding root. getRoot returns the same
 * instance as getBottomGroudRoot.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class BottomGroudRlBinding implements ViewBinding {
  private RelativeLayout bottomGroudRoot;

  public RelativeLayout getBottomGroudRoot() {
    return bottomGroudRoot;
  }

  @Override
  public View getRoot() {
    return this.getBottomGroudRoot();
  }
}
