/*
 * Exposes the LinearLayout in addGameLoadProgressRoot as the binding root. getRoot delegates to
 * the typed getter and returns the same view.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class AddGameLoadProgressBinding implements ViewBinding {
  private LinearLayout addGameLoadProgressRoot;

  public LinearLayout getAddGameLoadProgressRoot() {
    return addGameLoadProgressRoot;
  }

  @Override
  public View getRoot() {
    return this.getAddGameLoadProgressRoot();
  }
}
