package com.galtenor.kxqp.task.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list adapter of BaseListFragment: holds the rows and the paging state (a page is loading
 * more, no more pages). Subclasses draw the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;
    private boolean loadingMore = false;
    private boolean noMoreData = false;

    public BaseListAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public List<T> getData() {
        return data;
    }

    /** Replaces the rows (first load or refresh); paging starts over. */
    public void setData(List<T> list) {
        data = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        noMoreData = false;
        loadingMore = false;
    }

    /** Appends a further page. */
    public void addData(List<T> list) {
        if (list != null) {
            data.addAll(list);
        }
        loadingMore = false;
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    public void showLoadingMore() {
        loadingMore = true;
        notifyDataSetChanged();
    }

    /** The last page was empty: no further page is asked for. */
    public void showNoMoreData() {
        noMoreData = true;
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        loadingMore = loading;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
