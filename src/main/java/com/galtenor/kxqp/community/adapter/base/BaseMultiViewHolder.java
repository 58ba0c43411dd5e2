package com.galtenor.kxqp.community.adapter.base;

import android.view.View;

/**
 * Subclasses must still implement bind. The attach, detach and bindData hooks default to doing
 * nothing.
 */
public abstract class BaseMultiViewHolder extends LoadingStateAdapter.LoadingStateViewHolder implements LifecycleBinder<AdapterItem> {
  public BaseMultiViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void onAttach() {

  }

  @Override
  public void onDetach() {
  }

  @Override
  protected void bindData(int position) {

  }
}
