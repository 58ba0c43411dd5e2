package com.galtenor.kxqp.task.store.common;

import android.content.Context;
import android.view.View;

import com.galtenor.kxqp.task.model.PriceItem;

/**
 * The views of one price-list row; PriceListAdapter makes one per row view and binds it to the
 * row's item.
 */
public abstract class PriceItemHolder {
    protected final Context context;
    protected final View itemView;

    public PriceItemHolder(Context context, View itemView) {
        this.context = context;
        this.itemView = itemView;
    }

    public abstract void bind(PriceItem item, int position);
}
