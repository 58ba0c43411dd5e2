/*
 * Holds a plain View as the ViewBinding root and returns it from getRoot; there are no child
 * fields or lookup methods.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 通用麦位栏
 */
public final class ViewSeatsGroupBinding implements ViewBinding {
  @NonNull
  private View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
