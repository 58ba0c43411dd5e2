package com.galtenor.game.collection.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.game.collection.base.adapter.callback.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the collection pages: rows are inflated from getItemLayoutId and filled in
 * bindItemView; clicks and long presses report the row's item and position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context context;
    protected List<T> dataList;
    protected ItemClickListener<T> onItemClickListener;
    protected ItemClickListener<T> onItemLongClickListener;
    private boolean loadMoreEnabled = true;

    public BaseRecyclerAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return ViewHolder.inflate2(context, parent, getItemLayoutId(viewType, parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        onBindHolder(holder, position);
    }

    public void onBindHolder(ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, getItem(position), position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemClick(v, getItem(position), position);
                }
                return onItemLongClickListener != null;
            }
        });
        bindItemView(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getNormalViewType(position);
    }

    public int getNormalViewType(int position) {
        return 0;
    }

    public int getSpanSize(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public T getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    public List<T> getData() {
        return dataList;
    }

    public void setData(List<T> data) {
        dataList = new ArrayList<>();
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null && !data.isEmpty()) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            dataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemClickListener<T> listener) {
        this.onItemLongClickListener = listener;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * Footer row (view type -1); the base list has none.
     */
    protected void bindFooter(ViewHolder holder) {
    }

    protected void bindEmptyView(ViewHolder holder) {
    }

    protected int getItemLayoutId(int viewType, ViewGroup parent) {
        return 0;
    }

    protected abstract void bindItemView(ViewHolder holder, int position);
}
