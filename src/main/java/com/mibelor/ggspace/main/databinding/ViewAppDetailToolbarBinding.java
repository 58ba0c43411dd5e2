/*
 * Holds an AppDetailToolbar as root, so callers can reach it typed through getRootView, while
 * getRoot passes it on as View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.community.widgets.AppDetailToolbar;

public final class ViewAppDetailToolbarBinding implements ViewBinding {
  private AppDetailToolbar rootView;

  @Override
  public View getRoot() {
    return getRootView();
  }

  public AppDetailToolbar getRootView() {
    return rootView;
  }

}
