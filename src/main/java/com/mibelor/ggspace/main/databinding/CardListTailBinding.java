/*
 * Exposes the LinearLayout in cardListTailRoot as the binding root. getRoot delegates to
 * getCardListTailRoot and returns the same view.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class CardListTailBinding implements ViewBinding {
  private LinearLayout cardListTailRoot;

  public LinearLayout getCardListTailRoot() {
    return cardListTailRoot;
  }

  @Override
  public View getRoot() {
    return this.getCardListTailRoot();
  }
}
