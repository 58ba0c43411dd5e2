/*
 * Wraps a layout whose root is a ListView, so getRootView gives list methods without a cast, while
 * getRoot returns the same field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PopupCommentOptionsBinding implements ViewBinding {
  @NonNull
  private ListView rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public ListView getRootView() {
    return rootView;
  }
}
