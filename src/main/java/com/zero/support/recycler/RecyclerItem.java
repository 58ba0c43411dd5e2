package com.zero.support.recycler;

import android.view.View;

/**
 * An item of a recycler list that handles clicks on its row.
 */
public interface RecyclerItem {
    void onItemClick(View v, ItemViewHolder holder);

    boolean onItemLongClick(View v, ItemViewHolder holder);
}
