/*
 * Exposes the LinearLayout held in transDataToPcRoot as this binding's root. getRoot delegates to
 * the typed getter, so both return the same view.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityTransDataToPcBinding implements ViewBinding {
  private LinearLayout transDataToPcRoot;

  public LinearLayout getTransDataToPcRoot() {
    return transDataToPcRoot;
  }

  @Override
  public View getRoot() {
    return this.getTransDataToPcRoot();
  }
}
