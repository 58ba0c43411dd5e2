/*
 * Holds a list of tag items that HistoryTagLayoutView reads by position. getCount treats a null
 * list as empty, but getItem indexes the list directly.
 */
package com.galtenor.kxqp.gs.view.taglayout;

import java.util.HashSet;
import java.util.List;

public class TagAdapter<T> {
    private HashSet<Integer> checkedPositions = new HashSet<Integer>();
    private List<T> items;

    public TagAdapter(List<T> items) {
        this.items = items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }
}
