/*
 * Holds a ConstraintLayout root in a public, non-final field that getRoot returns, so it must be
 * set before use.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class GuideMobileProFeedbackBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
