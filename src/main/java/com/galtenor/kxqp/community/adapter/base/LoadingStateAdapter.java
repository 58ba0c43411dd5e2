/*
 * Extends ListAdapter with a state row after the data: an empty page, a refresh error with a retry
 * button, or a load-more footer. The private state field drives getItemCount, getItem and
 * getItemViewType together, and each show method changes it, then notifies the affected rows. View
 * types 1000 to 1002 build the built-in holders, and every other type goes to
 * onCreateDataViewHolder. If load more is enabled at attach time, a scroll listener runs
 * checkLoadMore whenever scrolling stops, and the footer row itself asks again after a failed
 * load. Built-in holders read state and listeners through attachAdapter, which is called just
 * before each bind.
 */
package com.galtenor.kxqp.community.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.gs.util.LayoutUtils;

import java.util.List;

/**
 * 添加了加载中、错误状态的适配器
 */
public abstract class LoadingStateAdapter<T> extends ListAdapter<T,
    LoadingStateAdapter.LoadingStateViewHolder> {

    // ViewType：
    protected static final int VIEW_TYPE_EMPTY = 1000;
    protected static final int VIEW_TYPE_ERROR = 1001;
    protected static final int VIEW_TYPE_LOAD_MORE = 1002;

    // 数据中状态
    private static final int STATE_EMPTY = -1;
    private static final int STATE_ERROR_REFRESH = -2;
    private static final int STATE_LOAD_MORE = -3;
    private static final int STATE_ERROR_LOAD_MORE = -4;
    private static final int STATE_NO_MORE_DATA = -5;
    private static final int STATE_LOAD_MORE_COMPLETED = -6;

    protected RecyclerView recyclerView;
    /**
     * Read at attach to decide on the scroll listener, and on every count, item and type lookup.
     * Changing it after attach therefore changes the slot count but not the listener.
     */
    protected boolean loadMoreEnabled = true;

    protected OnRetryListener retryListener;
    protected OnLoadMoreListener loadMoreListener;
    protected OnItemClickListener2<T> itemClickListener;

    /**
     * Kept apart from the data list. It starts at LOAD_MORE_COMPLETED, so a new adapter with load
     * more on has a hidden footer that can already request a page.
     */
    private int state = STATE_LOAD_MORE_COMPLETED;

    protected LoadingStateAdapter(@NonNull DiffUtil.ItemCallback<T> callback) {
        super(callback);
    }

    protected LoadingStateAdapter(@NonNull AsyncDifferConfig<T> config) {
        super(config);
    }


    /**
     * 无加载更多功能，注意本函数应在 setadapter 前使用哦~
     */
    public void noLoadMore() {
        setupLoadMoreEnable(false);
    }

    /**
     * 设置是否允许加载更多，注意本函数应在 setadapter 前使用哦~
     */
    public void setupLoadMoreEnable(boolean enable) {
        loadMoreEnabled = enable;
    }

    public void setItemClickListener(OnItemClickListener2<T> listener) {
        itemClickListener = listener;
    }

    /**
     * 可设置加载更多
     * 本函数仅设置加载更多，不会修改加载更多的使能标志
     */
    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }


    public void setRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    /**
     * 兼具重试和加载更多功能
     * 由于setRetryLoadMoreListener(null)可以取消加载重试，因此需要本函数的调用必须放在加载更多与重试函数设置之后
     */
    public void setRetryLoadMoreListener(OnRetryLoadMoreListener listener) {
        loadMoreListener = listener;
        retryListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

        if (!loadMoreEnabled) {
            return;
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }

        });
    }

    /**
     * Fires only when load more is on, a listener is set, the last load finished or failed, and
     * the final slot (the footer) is the last visible row. Example: 20 items plus the footer give
     * a count of 21, so it fires once position 20 is visible. The state is not changed here, so
     * each later idle stop at the bottom fires again until the state moves to loading or no more
     * data.
     */
    public void checkLoadMore() {
        if (loadMoreEnabled && loadMoreListener != null && (state == STATE_ERROR_LOAD_MORE || state == STATE_LOAD_MORE_COMPLETED)
                && recyclerView != null && LayoutUtils.findLastVisiblePosition(recyclerView.getLayoutManager()) + 1 == getItemCount()) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * 1000, 1001 and 1002 always get the built-in empty, error and footer holders. A data type
     * that reuses one of these values would get a built-in holder instead.
     */
    @NonNull
    @Override
    public LoadingStateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(getEmptyLayoutRes(), parent, false);
            return new EmptyViewHolder(emptyView);
        } else if (viewType == VIEW_TYPE_ERROR) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(getErrorLayoutRes(), parent, false);
            return new ErrorViewHolder(emptyView);
        } else if (viewType == VIEW_TYPE_LOAD_MORE) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(getLoadMoreLayoutRes(), parent, false);
            return new LoadMoreViewHolder(emptyView);
        } else {
            return onCreateDataViewHolder(parent, viewType);
        }
    }

    /**
     * attachAdapter must run before bindData, because the footer holder reads adapter.state while
     * binding and skips the bind while it has no adapter.
     */
    @Override
    public void onBindViewHolder(@NonNull LoadingStateViewHolder holder, int position) {
        if (holder instanceof AdapterAttachable) {
            ((AdapterAttachable) holder).attachAdapter(this);
        }
        holder.bindData(position);
    }

    @Override
    public void submitList(@Nullable List<T> list) {
        super.submitList(list);
    }

    @Override
    public void submitList(@Nullable List<T> list, @Nullable Runnable commitCallback) {
        super.submitList(list, commitCallback);
    }


    /**
     * Example: 10 items with load more on give 11 in every state. With load more off the count is
     * 10, except in the empty or refresh error state, which gives 11 so that page still has a row
     * to show.
     */
    @Override
    public int getItemCount() {
        if (!loadMoreEnabled && (state != STATE_EMPTY && state != STATE_ERROR_REFRESH)) {
            // 不加载更多且不是空或错误状态时，不需要额外的位置
            return super.getItemCount();
        }

        return super.getItemCount() + 1; // 每个状态占据一个位置
    }

    public boolean isEmpty() {
        return super.getItemCount() == 0;
    }

    /**
     * Returns null for the state slot and for out-of-range positions. Example: 3 items with load
     * more on give a count of 4; positions 0 to 2 return data and position 3 returns null.
     */
    @Override
    public T getItem(int position) {
        int itemCount = getItemCount();
        if (position >= 0 && position < itemCount) {
            if (loadMoreEnabled && position == itemCount - 1) {
                return null; //加载更多 或 空数据
            } else {
                return position < super.getItemCount() ? super.getItem(position) : null;
            }
        }
        return null;
    }

    protected boolean isLast(int position) {
        return position >= 0 && position == super.getItemCount() - 1;
    }

    /**
     * The empty and error types apply only where getItem is null. Data kept by the ForChild
     * methods keeps its own types, and only the last slot becomes the state row.
     */
    @Override
    public int getItemViewType(int position) {
        if (state == STATE_EMPTY && getItem(position) == null) {
            return VIEW_TYPE_EMPTY;
        } else if (state == STATE_ERROR_REFRESH && getItem(position) == null) {
            return VIEW_TYPE_ERROR;
        } else if (loadMoreEnabled && position == getItemCount() - 1 &&
                (state == STATE_LOAD_MORE || state == STATE_ERROR_LOAD_MORE || state == STATE_NO_MORE_DATA || state == STATE_LOAD_MORE_COMPLETED)) {
            return VIEW_TYPE_LOAD_MORE;
        } else {
            return getDataItemType(position);
        }
    }

    /**
     * RecyclerView.Adapter's default returns 0 for every position; subclasses override it to tell
     * data types apart.
     */
    protected int getDataItemType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Keeps the list and redraws everything, because the slot count can change; for example,
     * leaving the empty state with load more off drops a row.
     */
    public void showContent() {
        state = STATE_LOAD_MORE_COMPLETED;
        notifyDataSetChanged();
    }

    public void showEmpty() {
        state = STATE_EMPTY;
        submitList(null);
        notifyDataSetChanged();
    }

    public void showEmptyForChild() {
        // Keeps the current list and refreshes only the last slot. With load more off and content
        // showing, that slot is new, so it is told as inserted.
        int oldCount = getItemCount();
        state = STATE_EMPTY;
        // Example: with load more off and 5 items showing content, the count goes from 5 to 6, so
        // slot 5 is inserted. With load more on the count stays 6, so slot 5 is changed.
        if (getItemCount() > oldCount) {
            notifyItemInserted(oldCount);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void showRefreshError() {
        state = STATE_ERROR_REFRESH;
        submitList(null);
        notifyDataSetChanged();
    }

    public void showRefreshErrorForChild() {
        int oldCount = getItemCount();
        state = STATE_ERROR_REFRESH;
        if (getItemCount() > oldCount) {
            notifyItemInserted(oldCount);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * These four methods each set the state and rebind only the last slot. With load more on, that
     * slot is the footer, so LoadMoreViewHolder.bindData redraws for the new state.
     */
    public void showLoadMore() {
        state = STATE_LOAD_MORE;
        notifyItemChanged(getItemCount() - 1);
    }

    public void showLoadMoreError() {
        state = STATE_ERROR_LOAD_MORE;
        notifyItemChanged(getItemCount() - 1);
    }

    public void showLoadMoreCompleted() {
        state = STATE_LOAD_MORE_COMPLETED;
        notifyItemChanged(getItemCount() - 1);
    }

    public void showNoMoreData() {
        state = STATE_NO_MORE_DATA;
        notifyItemChanged(getItemCount() - 1);
    }

    public boolean isShowNoMoreDate(){
        return state == STATE_NO_MORE_DATA;
    }

    protected int getNoMoreDataTextRes() {
        return R.string.no_more;
    }

    protected int getEmptyLayoutRes() {
        return R.layout.view_load_empty_content;
    }

    protected int getErrorLayoutRes() {
        return R.layout.view_load_error;
    }

    protected int getLoadMoreLayoutRes() {
        return R.layout.item_load_more_small;
    }

    protected abstract LoadingStateViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

    public static abstract class LoadingStateViewHolder extends RecyclerView.ViewHolder {

        public LoadingStateViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bindData(int position);
    }

    /**
     * Returns the same non-null object for every changed item, so DiffUtil reports changes with a
     * payload. The payload is never read, and only the two-argument onBindViewHolder is
     * overridden, so changed rows are still bound in full.
     */
    public static abstract class PayloadItemCallback<T> extends DiffUtil.ItemCallback<T> {
        private final Object payload = new Object();

        @Override
        public Object getChangePayload(T oldItem, T newItem) {
            return payload;
        }
    }

    /**
     * Lets a built-in holder reach the adapter's state and listeners; onBindViewHolder hands the
     * adapter in before each bind.
     */
    private interface AdapterAttachable {
        void attachAdapter(LoadingStateAdapter<?> adapter);
    }

    static class EmptyViewHolder extends LoadingStateViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bindData(int position) {
        }
    }

    /**
     * Error row. The retry button may be missing from a custom layout, hence the null check at
     * creation.
     */
    static class ErrorViewHolder extends LoadingStateViewHolder implements View.OnClickListener, AdapterAttachable {
        private LoadingStateAdapter<?> adapter;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            final View btn = itemView.findViewById(R.id.retry_button);
            if (btn != null) btn.setOnClickListener(this);
        }

        @Override
        public void attachAdapter(LoadingStateAdapter<?> adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // Tracker sees the tap before the fast-click guard runs, so suppressed repeat taps are
            // still reported.
            Tracker.onClick(v);
            if(ClickGuard.isFastClick(v)){
                return;
            }
            if (adapter != null && adapter.retryListener != null) {
                adapter.retryListener.onRetry();
            }
        }

        @Override
        protected void bindData(int position) {

        }
    }

    /**
     * Footer row. Its look follows adapter.state on each bind, and the whole row is the tap
     * target.
     */
    static class LoadMoreViewHolder extends LoadingStateViewHolder implements View.OnClickListener, AdapterAttachable {
        private LoadingStateAdapter<?> adapter;
        private final TextView loadText;
        private final View progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadText = itemView.findViewById(R.id.tv_load_text);
            progressBar = itemView.findViewById(R.id.progress_bar);
            itemView.setOnClickListener(this);
        }

        @Override
        public void attachAdapter(LoadingStateAdapter<?> adapter) {
            this.adapter = adapter;
        }

        @Override
        protected void bindData(int position) {
            if (adapter == null) {
                return;
            }

            // Other states leave the views untouched; getItemViewType picks this row only for
            // these four states.
            switch (adapter.state) {
                case STATE_NO_MORE_DATA:
                    loadText.setText(adapter.getNoMoreDataTextRes());
                    setVisibilityIfChanged(progressBar, View.GONE);
                    setVisibilityIfChanged(itemView , View.VISIBLE);
                    break;
                case STATE_LOAD_MORE_COMPLETED:
                    // Completed hides the whole row, but it keeps its slot in the count.
                    setVisibilityIfChanged(itemView, View.GONE);
                    break;
                case STATE_ERROR_LOAD_MORE:
                    loadText.setText(itemView.getContext().getString(R.string.load_wrong));
                    setVisibilityIfChanged(progressBar, View.GONE);
                    setVisibilityIfChanged(itemView, View.VISIBLE);
                    break;
                case STATE_LOAD_MORE:
                    loadText.setText(itemView.getContext().getString(R.string.loading3));
                    setVisibilityIfChanged(progressBar, View.VISIBLE);
                    setVisibilityIfChanged(itemView, View.VISIBLE);
                    break;
            }
        }

        private void setVisibilityIfChanged(View view, int visibility) {
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if(ClickGuard.isFastClick(v)){
                return;
            }
            // Taps while loading, completed or out of data do nothing; only STATE_ERROR_LOAD_MORE
            // asks for the page again.
            if (adapter != null && adapter.state == STATE_ERROR_LOAD_MORE && adapter.loadMoreListener != null) {
                adapter.loadMoreListener.onLoadMore();
            }
        }
    }
}
