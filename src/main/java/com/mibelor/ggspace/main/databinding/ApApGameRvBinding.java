/*
 * Uses a RecyclerView as the binding root, held in apApGameRecycler. getRoot returns that same
 * list view, typed as View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ApApGameRvBinding implements ViewBinding {
  private RecyclerView apApGameRecycler;

  public RecyclerView getApApGameRecycler() {
    return apApGameRecycler;
  }

  @Override
  public View getRoot() {
    return this.getApApGameRecycler();
  }
}
