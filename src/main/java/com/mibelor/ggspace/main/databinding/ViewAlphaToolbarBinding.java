/*
 * Wraps a ConstraintLayout root, and getRoot answers the ViewBinding interface by forwarding to
 * getRootView, which returns the stored field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewAlphaToolbarBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public View getRoot() {
    return getRootView();
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }

}
