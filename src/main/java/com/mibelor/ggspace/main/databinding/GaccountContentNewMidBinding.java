/*
 * Satisfies ViewBinding by returning the stored LinearLayout root view; no child views are held or
 * looked up.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class GaccountContentNewMidBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
