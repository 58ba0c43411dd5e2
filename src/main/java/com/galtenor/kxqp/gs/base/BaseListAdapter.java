/*
 * A base for list adapters backed by a List that may be null; a null list counts as empty for the
 * count and yields null items. Subclasses supply the views.
 */
package com.galtenor.kxqp.gs.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Returns the held list itself, so callers that change it must notify the adapter.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }
}
