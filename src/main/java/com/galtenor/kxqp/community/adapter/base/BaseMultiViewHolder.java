package com.galtenor.kxqp.community.adapter.base;

import android.view.View;

/**
 * Subclasses implement bind, or bindData(position, item) which bind hands on to. The attach, detach
 * and bindData hooks default to doing nothing.
 */
public abstract class BaseMultiViewHolder extends LoadingStateAdapter.LoadingStateViewHolder implements LifecycleBinder<AdapterItem> {
  public BaseMultiViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void bind(int position, AdapterItem item) {
    bindData(position, item);
  }

  public void bindData(int position, AdapterItem item) {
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
