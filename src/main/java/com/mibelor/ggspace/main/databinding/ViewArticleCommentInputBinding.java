/*
 * Wraps a root of type DisallowParentInterceptTouchEventConstraintLayout; getRootView returns it
 * with that concrete type, and getRoot delegates there so ViewBinding callers receive the same
 * object as a plain View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.community.widgets.DisallowParentInterceptTouchEventConstraintLayout;

public final class ViewArticleCommentInputBinding implements ViewBinding {
  private DisallowParentInterceptTouchEventConstraintLayout rootView;

  @Override
  public View getRoot() {
    return getRootView();
  }

  public DisallowParentInterceptTouchEventConstraintLayout getRootView() {
    return rootView;
  }

}
