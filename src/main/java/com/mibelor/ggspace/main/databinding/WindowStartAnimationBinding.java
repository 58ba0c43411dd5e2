/*
 * Exposes a RelativeLayout as this binding's root view, narrowing the return type of getRoot.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class WindowStartAnimationBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
