/*
 * Exposes a ConstraintLayout root through ViewBinding; getRoot delegates to getRootLayout, so both
 * return the same rootView field, one typed as View and one as ConstraintLayout.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityAppCommentDetailBinding implements ViewBinding {

  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  
  public ConstraintLayout getRootLayout() {
    return rootView;
  }
}
