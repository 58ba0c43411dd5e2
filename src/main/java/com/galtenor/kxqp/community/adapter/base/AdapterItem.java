/*
 * Contract for every MultiAdapter row: a view type plus the two DiffUtil identity and content
 * checks.
 */
package com.galtenor.kxqp.community.adapter.base;

import androidx.annotation.NonNull;

public interface AdapterItem {
  /**
   * 定义每个adapter独有的key
   */
  int getItemViewType();

  boolean areItemsTheSame(@NonNull AdapterItem other);

  boolean areContentsTheSame(@NonNull AdapterItem other);
}
