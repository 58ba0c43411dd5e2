package com.galtenor.kxqp.gs.newappstore.listener;

/**
 * Receives a click on an item of a store list: the layout of the row and the item position.
 */
public interface ItemClickHandler {
    void onItemClick(int layoutId, int position);
}
