/*
 * Wraps a TextView as the whole root; getRootView returns it typed and getRoot passes it on.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ViewLoadEmptyIdolBinding implements ViewBinding {
  private TextView rootView;

  @Override
  public View getRoot() {
    return getRootView();
  }

  public TextView getRootView() {
    return rootView;
  }

}
