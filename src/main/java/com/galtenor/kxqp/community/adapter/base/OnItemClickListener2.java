/*
 * Row click callback, given the adapter position and the item read at click time.
 */
package com.galtenor.kxqp.community.adapter.base;

public interface OnItemClickListener2<T> {
  void onClick(int position, T item);
}
