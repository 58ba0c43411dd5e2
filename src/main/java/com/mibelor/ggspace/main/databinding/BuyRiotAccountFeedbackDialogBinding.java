/*
 * Exposes the LinearLayout in buyRiotAccountFeedbackRoot as the binding root. getRoot forwards to
 * the typed getter and returns the same instance as View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class BuyRiotAccountFeedbackDialogBinding implements ViewBinding {
  private LinearLayout buyRiotAccountFeedbackRoot;

  public LinearLayout getBuyRiotAccountFeedbackRoot() {
    return buyRiotAccountFeedbackRoot;
  }

  @Override
  public View getRoot() {
    return this.getBuyRiotAccountFeedbackRoot();
  }
}
