package com.galtenor.game.collection.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.game.collection.base.adapter.ViewHolder;

/**
 * Base of the collection lists: keeps the click listeners of items and of views inside items and
 * hands the clicks that subclasses report to them. T is the type of the listed items. Rows are
 * ViewHolders: a subclass binds them in onBindViewHolder(ViewHolder, int) or in bindItem, and may
 * build them in createItemViewHolder.
 */
public abstract class BaseMultiListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemClickListener2 {
        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnChildClickListener {
        void onChildClick(int position, View view);
    }

    public interface ChildLongClickListener {
        void onChildLongClick(int position, View view);
    }

    protected OnItemClickListener itemClickListener;
    protected OnItemClickListener2 longClickListener;
    protected ItemLongClickListener itemLongClickListener;
    protected OnChildClickListener childClickListener;
    protected ChildLongClickListener childLongClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemClickListener(final OnItemClickListener2 listener) {
        this.itemClickListener = listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemClick(view, position);
            }
        };
    }

    /**
     * Listener of long presses on a whole item.
     */
    public void setOnItemClickListener2(OnItemClickListener2 listener) {
        this.longClickListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.childClickListener = listener;
    }

    public void setChildLongClickListener(ChildLongClickListener listener) {
        this.childLongClickListener = listener;
    }

    protected void onItemClick(View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position);
        }
    }

    protected void onItemLongClick(View view, int position) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(view, position);
        }
    }

    protected void onItemChildClick(int position, View view) {
        if (childClickListener != null) {
            childClickListener.onChildClick(position, view);
        }
    }

    protected void onItemChildLongClick(int position, View view) {
        if (childLongClickListener != null) {
            childLongClickListener.onChildLongClick(position, view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return (ViewHolder) onCreateViewHolder(parent, viewType);
    }

    public void bindItem(ViewHolder holder, int position) {
    }
}
