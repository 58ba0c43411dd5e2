/*
 * Exposes a LinearLayout as this binding's root view, narrowing the return type of getRoot.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class WidgetProviderBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
