/*
 * Implements ViewBinding by returning its root from getRoot, typed as LinearLayout so callers need
 * no cast.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class FragmentUpdateLocalIgnoredBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
