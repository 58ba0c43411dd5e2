package com.galtenor.kxqp.gs.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.mibelor.bytedancebi.bean.PageDes;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list: subclasses give the row layout in getLayoutType and fill a
 * row in bindItem. The list is kept by reference.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context context;
    protected PageDes pageDes = new PageDes();
    protected List<T> dataList;
    private boolean loadMoreEnabled = true;
    private ItemClickListener<T> rowClickListener;

    public BaseRecyclerAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = context != null ? context : parent.getContext();
        return ViewHolder.create(ctx, parent, getLayoutType(viewType, parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listener is read at click time, so one set later (even from bindItem) still applies.
        holder.getItemView().setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (rowClickListener != null && pos != RecyclerView.NO_POSITION) {
                rowClickListener.onItemClick(v, getItem(pos), pos);
            }
        });
        bindItem(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    /**
     * View type of the row at pos; one type unless a subclass says otherwise.
     */
    protected int getItemType(int pos) {
        return 0;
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

    /**
     * Row clicks go to the listener with the row's item and position; bindItem runs after, so a
     * subclass may still set its own click handling on the row.
     */
    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.rowClickListener = listener;
    }

    protected abstract void bindItem(ViewHolder holder, int position);

    /**
     * Layout of the rows of the given view type. Subclasses that create their own holders in
     * onCreateViewHolder need not override it.
     */
    protected int getLayoutType(int itemType, ViewGroup parent) {
        return 0;
    }
}
