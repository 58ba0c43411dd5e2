/*
 * Callback that is given the clicked view, its item and that item's position.
 */
package com.galtenor.game.collection.base.adapter.callback;

import android.view.View;

public interface ItemClickListener<T> {

    void onItemClick(View view, T item, int position);
}
