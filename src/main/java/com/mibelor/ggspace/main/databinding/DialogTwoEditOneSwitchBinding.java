/*
 * Implements ViewBinding by handing back the FrameLayout kept in its private rootView field from
 * getRoot.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogTwoEditOneSwitchBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
