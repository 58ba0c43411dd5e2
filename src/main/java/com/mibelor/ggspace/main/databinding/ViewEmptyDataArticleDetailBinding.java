/*
 * Holds a LinearLayout root; getRoot delegates to getRootView, widening the returned layout to
 * View for the ViewBinding interface.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewEmptyDataArticleDetailBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public View getRoot() {
    return getRootView();
  }

  public LinearLayout getRootView() {
    return rootView;
  }

}
