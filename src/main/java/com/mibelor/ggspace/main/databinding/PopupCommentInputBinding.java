/*
 * Holds a FrameLayout root and returns that one field both through ViewBinding's getRoot and
 * through getRootView, which keeps the FrameLayout type.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PopupCommentInputBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }
}
