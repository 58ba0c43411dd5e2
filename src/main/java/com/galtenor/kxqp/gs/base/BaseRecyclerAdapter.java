package com.galtenor.kxqp.gs.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.appstore.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list: subclasses give the row layout in getItemLayoutId and fill
 * a row in bindItem. The list is kept by reference.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> dataList;
    private boolean loadMoreEnabled = true;

    public BaseRecyclerAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = mContext != null ? mContext : parent.getContext();
        return ViewHolder.create(context, parent, getItemLayoutId(viewType, parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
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

    /**
     * Replaces the rows with a copy of the given list; null clears them.
     */
    public void setData(List<? extends T> data) {
        dataList = new ArrayList<>();
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    protected abstract void bindItem(ViewHolder holder, int position);

    protected abstract int getItemLayoutId(int viewType, ViewGroup parent);
}
