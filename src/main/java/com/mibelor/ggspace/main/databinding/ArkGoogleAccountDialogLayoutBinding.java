/*
 * Exposes the LinearLayout in arkGoogleAccountDialogRoot as the binding root. getRoot forwards to
 * the typed getter and returns the same instance as View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ArkGoogleAccountDialogLayoutBinding implements ViewBinding {
  private LinearLayout arkGoogleAccountDialogRoot;

  public LinearLayout getArkGoogleAccountDialogRoot() {
    return arkGoogleAccountDialogRoot;
  }

  @Override
  public View getRoot() {
    return this.getArkGoogleAccountDialogRoot();
  }
}
