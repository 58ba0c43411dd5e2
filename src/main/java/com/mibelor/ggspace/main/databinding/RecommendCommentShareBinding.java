/*
 * Wraps a layout whose root is a RelativeLayout; getRoot returns it as a View, getRootView as a
 * RelativeLayout, both reading one field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class RecommendCommentShareBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }
}
