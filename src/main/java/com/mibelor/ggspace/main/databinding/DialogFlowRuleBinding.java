/*
 * Implements ViewBinding where the root is a single TextView field, which getRoot returns
 * unchanged.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class DialogFlowRuleBinding implements ViewBinding {
  private TextView rootView;

  @Override
  public TextView getRoot() {
    return rootView;
  }
}
