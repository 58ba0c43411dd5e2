/*
 * Implements ViewBinding by returning its root from getRoot, typed as ConstraintLayout rather than
 * plain View so callers need no cast.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentSearchPlanetsResultForTopBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
