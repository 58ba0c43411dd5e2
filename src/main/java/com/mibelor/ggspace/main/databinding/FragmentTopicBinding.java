/*
 * Implements ViewBinding by returning its root from getRoot, typed as ListView so callers skip a
 * cast.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;

public final class FragmentTopicBinding implements ViewBinding {
  private ListView rootView;

  @Override
  public ListView getRoot() {
    return rootView;
  }
}
