/*
 * Stores one untyped View root, returned by getRoot, the only ViewBinding method present.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ViewAvatarBinding implements ViewBinding {
  private View rootView;

  @Override
  public View getRoot() {
    return rootView;
  }

}
