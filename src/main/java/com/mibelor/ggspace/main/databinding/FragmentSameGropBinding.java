/*
 * Holds a public NestedScrollView field and returns it from getRoot as this view binding's root.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class FragmentSameGropBinding implements ViewBinding {
  @NonNull
  public NestedScrollView root;

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

}
