/*
 * Builds one kind of row holder. createHolder inflates the subclass's layout against the parent
 * without attaching it, then wraps the view with createViewHolder. MultiAdapter gets these
 * factories from ItemTypeRegistry by view type.
 */
package com.galtenor.kxqp.community.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 根据布局创建对应的ViewHolder
 */
public abstract class ItemViewFactory {
  protected abstract int getLayoutRes();

  protected abstract LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view);

  public LoadingStateAdapter.LoadingStateViewHolder createHolder(ViewGroup root) {
    View inflate = LayoutInflater.from(root.getContext()).inflate(getLayoutRes(), root, false);
    return createViewHolder(inflate);
  }
}
