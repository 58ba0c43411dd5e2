/*
 * Adapter base that hands view-type decisions to an ItemResolver. getItemType asks the resolver
 * for each item's type from the item and its position, and getLayoutType passes that type back to
 * the resolver's getViewType.
 */
package com.galtenor.kxqp.gs.base;

import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.gs.callback3.ItemResolver;

import java.util.List;

public abstract class BaseMultiRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    protected ItemResolver<T> typeSupport;

    /**
     * resolver must not be null; both type lookups call it directly.
     */
    public BaseMultiRecyclerAdapter(Context context, List<T> data, ItemResolver<T> resolver) {
        super(context, data);
        this.typeSupport = resolver;
    }

    @Override
    protected int getLayoutType(int itemType, ViewGroup parent) {
        return typeSupport.getViewType(itemType);
    }

    @Override
    protected int getItemType(int pos) {
        return typeSupport.getViewTypeFor(getItem(pos), pos);
    }
}
