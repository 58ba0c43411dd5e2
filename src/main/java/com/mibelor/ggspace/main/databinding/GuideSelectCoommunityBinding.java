/*
 * Implements ViewBinding where the root is a TextView; getRoot returns it, and nothing else is
 * stored.
 */
package com.mibelor.ggspace.main.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class GuideSelectCoommunityBinding implements ViewBinding {
  @NonNull
  private TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }
}
