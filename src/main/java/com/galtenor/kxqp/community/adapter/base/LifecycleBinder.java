/*
 * Row hook for MultiAdapter: bind replaces the base bindData path, and onDetach runs on window
 * detach and on recycling.
 */
package com.galtenor.kxqp.community.adapter.base;

public interface LifecycleBinder<T> {
  void bind(int position, T item);

  void onAttach();

  void onDetach();
}
