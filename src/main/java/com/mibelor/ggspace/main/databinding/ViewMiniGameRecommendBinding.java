/*
 * Holds a root ExLinearLayout in a public, reassignable field and returns that same reference from
 * getRoot, which ViewBinding requires.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.bytedancebi.viewtracker.ExLinearLayout;

/**
 * 小游戏推荐
 */
public final class ViewMiniGameRecommendBinding implements ViewBinding {
  @NonNull
  public ExLinearLayout rootView;

  @Override
  @NonNull
  public ExLinearLayout getRoot() {
    return rootView;
  }
}
