/*
 * Wraps a RelativeLayout root and satisfies ViewBinding by having getRoot delegate to getRootView,
 * which returns the stored field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewAppRecommendsPlayerControllerBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public View getRoot() {
    return getRootView();
  }

  public RelativeLayout getRootView() {
    return rootView;
  }

}
