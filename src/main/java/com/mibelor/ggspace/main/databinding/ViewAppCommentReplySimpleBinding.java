/*
 * Wraps a LinearLayout root; getRoot satisfies ViewBinding by forwarding to getRootView, which
 * returns the stored field unchanged.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewAppCommentReplySimpleBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public View getRoot() {
    return getRootView();
  }

  public LinearLayout getRootView() {
    return rootView;
  }

}
