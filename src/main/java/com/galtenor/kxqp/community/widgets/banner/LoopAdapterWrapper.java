/*
 * Wraps a RecyclerView adapter so that a ViewPager2 sees a list without end. With two or more real
 * items getItemCount reports Integer.MAX_VALUE, and each position is reduced modulo the real count
 * before it reaches the wrapped adapter. Holder creation, recycling and attach callbacks pass
 * through unchanged. A WrappedDataObserver on the inner adapter turns each of its change events
 * into notifyDataSetChanged, so observers of the wrapper only see full refreshes.
 */
package com.galtenor.kxqp.community.widgets.banner;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.community.widgets.banner.indicator.IndicatorAdapter;

import java.util.List;

/**
 * 无限循环封装类
 */
class LoopAdapterWrapper<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements IndicatorAdapter {

    private final RecyclerView.Adapter<VH> wrapped;

    public <T extends RecyclerView.Adapter<VH>> LoopAdapterWrapper(T adapter) {
        // Each instance adds its own observer to the inner adapter, so two wrappers of one adapter
        // both refresh when it changes.
        adapter.registerAdapterDataObserver(new WrappedDataObserver());
        wrapped = adapter;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        wrapped.onBindViewHolder(holder, toRealPosition(position));
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        wrapped.onBindViewHolder(holder, toRealPosition(position), payloads);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(toRealPosition(position));
    }

    @Override
    public int getItemCount() {
        // With 0 or 1 items the real count is returned, so the pager neither scrolls nor loops; 3
        // items report 2147483647 positions.
        int size = getCount();
        return size >= 2 ? Integer.MAX_VALUE : size;
    }


    @Override
    public int getItemViewType(int position) {
        // View types come from the real position, so mixed layouts repeat with each cycle.
        return wrapped.getItemViewType(toRealPosition(position));
    }

    @Override
    public void onViewRecycled(VH holder) {
        wrapped.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(VH holder) {
        return wrapped.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        wrapped.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        wrapped.onViewDetachedFromWindow(holder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Observers, including those added by BannerViewPager and the RecyclerView, are registered
        // on this wrapper, which reports changes of the wrapped adapter as a full refresh.
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrapped.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Ignoring this keeps stable ids off for the wrapper, so RecyclerView does not use the ids
     * that getItemId forwards.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // not support stable id
    }

    @Override
    public int getCount() {
        return wrapped.getItemCount();
    }

    /**
     * Modulo maps each virtual position to one real item: with 4 items, 1073741822 gives 2. The
     * size check avoids a division by zero when the inner adapter is empty.
     */
    private int toRealPosition(int position) {
        int size = getCount();
        return size == 0 ? 0 : position % size;
    }

    private class WrappedDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Range events collapse into onChanged because inner ranges can't be mapped onto the
            // wrapper's repeated positions.
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    }
}
