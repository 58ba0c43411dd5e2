/*
 * Uses a HorizontalScrollView as the binding root, held in bodyTitleScroll. getRoot returns that
 * scroll view through its typed getter.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.viewbinding.ViewBinding;

public final class BodyTitleBinding implements ViewBinding {
  private HorizontalScrollView bodyTitleScroll;

  public HorizontalScrollView getBodyTitleScroll() {
    return bodyTitleScroll;
  }

  @Override
  public View getRoot() {
    return this.getBodyTitleScroll();
  }
}
