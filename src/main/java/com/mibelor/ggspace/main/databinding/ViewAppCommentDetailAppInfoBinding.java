/*
 * Wraps a FrameLayout root, exposed typed by getRootView and, through getRoot's delegation, as the
 * plain View ViewBinding expects.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewAppCommentDetailAppInfoBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public View getRoot() {
    return getRootView();
  }

  public FrameLayout getRootView() {
    return rootView;
  }

}
