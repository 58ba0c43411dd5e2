package com.zero.support.recycler;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder over a data binding; it passes clicks on the row to its item.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final ViewDataBinding binding;
    private RecyclerItem item;

    public ItemViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public ViewDataBinding getBinding() {
        return binding;
    }

    public RecyclerItem getItem() {
        return item;
    }

    public void setItem(RecyclerItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (item != null) {
            item.onItemClick(v, this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return item != null && item.onItemLongClick(v, this);
    }
}
