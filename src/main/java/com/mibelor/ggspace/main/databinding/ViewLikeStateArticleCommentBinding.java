/*
 * Holds a plain View root; getRoot, the class's only method, hands it to ViewBinding callers.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ViewLikeStateArticleCommentBinding implements ViewBinding {
  private View rootView;

  @Override
  public View getRoot() {
    return rootView;
  }

}
