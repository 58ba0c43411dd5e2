/*
 * Base TextBanner adapter that keeps the context, a LayoutInflater built from it, and a list of
 * items for subclasses to bind. getCount treats a null list as empty.
 */
package com.galtenor.kxqp.gs.view.textbanner.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.galtenor.kxqp.gs.view.textbanner.TextBanner;

import java.util.List;

public abstract class BaseTextBannerAdapter<T> extends TextBanner.Adapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;

    public BaseTextBannerAdapter(Context context, List<T> items) {
        // Chains to the one-argument constructor so the inflater is created on both paths.
        this(context);
        this.items = items;
    }

    public BaseTextBannerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<T> items) {
        this.items = items;
        // Tells the banner to refresh after the list is replaced.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Has no guard, so a null list or an out-of-range position throws.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
