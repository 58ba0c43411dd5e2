/*
 * Exposes the LinearLayout in cardListItemRoot as the binding root. getRoot returns exactly what
 * getCardListItemRoot returns.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class CardListItemBinding implements ViewBinding {
  private LinearLayout cardListItemRoot;

  public LinearLayout getCardListItemRoot() {
    return cardListItemRoot;
  }

  @Override
  public View getRoot() {
    return this.getCardListItemRoot();
  }
}
