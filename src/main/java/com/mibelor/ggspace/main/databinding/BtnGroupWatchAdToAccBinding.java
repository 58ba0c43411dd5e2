/*
 * Exposes the LinearLayout in btnGroupWatchAdToAccRoot as the binding root. getRoot delegates to
 * the typed getter, so both return one view.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class BtnGroupWatchAdToAccBinding implements ViewBinding {
  private LinearLayout btnGroupWatchAdToAccRoot;

  public LinearLayout getBtnGroupWatchAdToAccRoot() {
    return btnGroupWatchAdToAccRoot;
  }

  @Override
  public View getRoot() {
    return this.getBtnGroupWatchAdToAccRoot();
  }
}
