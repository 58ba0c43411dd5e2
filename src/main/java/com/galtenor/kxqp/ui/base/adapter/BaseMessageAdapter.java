/*
 * Base RecyclerView adapter for message lists: it holds the item list, builds and binds rows, and
 * forwards clicks and long clicks to optional ItemClickListener callbacks. When a
 * DataChangeListener renderer is set, that renderer both creates each row view and binds its data,
 * and the subclass's getLayoutId and bindItem go unused. Without a renderer, the subclass supplies
 * both. Holders that were created before a renderer was set keep the view they were built with.
 */
package com.galtenor.kxqp.ui.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.DataChangeListener;

import java.util.List;

/**
 * 消息列表适配器基类
 */
public abstract class BaseMessageAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    protected List<T> items;
    protected ItemClickListener<T> clickListener;
    protected ItemClickListener<T> longClickListener;
    private DataChangeListener<T> renderer;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds as long as createHolder returns this package's ViewHolder, which the
        // version here always does.
        bindViewHolder((ViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseMessageAdapter(Context context) {
        this.context = context;
    }

    public void setDataChangeListener(DataChangeListener<T> renderer) {
        this.renderer = renderer;
    }

    public void setItems(List<T> items) {
        this.items = items;
        // Redraws the whole list. The list is kept by reference, so later changes the caller makes
        // to it need another notification.
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    protected abstract int getLayoutId(int position, ViewGroup parent);

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        if (renderer != null) {
            View container = renderer.createView(context, parent, getPageType());
            return ViewHolder.create(context, container);
        }

        // viewType is passed as the position argument; getItemViewType is not overridden in this
        // class, so it is 0 for every row.
        final int layoutId = getLayoutId(viewType, parent);
        return ViewHolder.inflate(context, parent, layoutId);
    }

    protected abstract String getPageType();
    protected abstract void bindItem(ViewHolder holder, int position);

    public void bindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The listeners are reattached on every bind, so a recycled view reports the position it
        // was last bound to. Each click also goes to Tracker even when no clickListener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (clickListener != null) {
                    clickListener.onItemClick(v, getItem(position), position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemClick(v, getItem(position), position);
                }
                // Returns true whether or not a listener is set, so a long press is always
                // consumed and does not also fire a click.
                return true;
            }
        });
        if (renderer != null) {
            renderer.bindView(holder, getItems().get(position));
        } else {
            bindItem(holder, position);
        }
    }

    public T getItem(int position) {
        // Returns null when no list has been set; a position out of range still throws from the
        // list.
        return items == null ? null : items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }

    public void setClickListener(ItemClickListener<T> listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(ItemClickListener<T> longClickListener) {
        this.longClickListener = longClickListener;
    }
}
