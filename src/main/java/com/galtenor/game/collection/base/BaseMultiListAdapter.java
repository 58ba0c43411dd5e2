package com.galtenor.game.collection.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.game.collection.base.adapter.ViewHolder;

/**
 * Base of the collection lists: keeps the click listeners of items and of views inside items and
 * hands the clicks that subclasses report to them. T is the type of the listed items.
 */
public abstract class BaseMultiListAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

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

    private OnItemClickListener onItemClickListener;
    private OnItemClickListener2 onItemClickListener2;
    private ItemLongClickListener itemLongClickListener;
    private OnChildClickListener onChildClickListener;
    private ChildLongClickListener childLongClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemClickListener2(OnItemClickListener2 listener) {
        this.onItemClickListener2 = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.onChildClickListener = listener;
    }

    public void setChildLongClickListener(ChildLongClickListener listener) {
        this.childLongClickListener = listener;
    }

    protected void onItemClick(View view, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, position);
        }
        if (onItemClickListener2 != null) {
            onItemClickListener2.onItemClick(view, position);
        }
    }

    protected void onItemLongClick(View view, int position) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(view, position);
        }
    }

    protected void onItemChildClick(int position, View view) {
        if (onChildClickListener != null) {
            onChildClickListener.onChildClick(position, view);
        }
    }

    protected void onItemChildLongClick(int position, View view) {
        if (childLongClickListener != null) {
            childLongClickListener.onChildLongClick(position, view);
        }
    }
}
