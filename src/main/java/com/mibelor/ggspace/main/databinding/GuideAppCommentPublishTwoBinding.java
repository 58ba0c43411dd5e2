/*
 * Stores one ConstraintLayout root view and returns it from getRoot, so the class fulfils
 * ViewBinding with nothing else bound.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class GuideAppCommentPublishTwoBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
