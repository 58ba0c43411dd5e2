package com.galtenor.kxqp.gs.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.community.adapter.base.OnLoadMoreListener;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list: subclasses give the row layout in getLayoutType and fill a
 * row in bindItem. The list is kept by reference.
 * A subclass that names a load-more layout in getLoadMoreLayoutId gets one footer row after the
 * rows (view type -1): binding it while more may follow asks the load-more listener for the next
 * page; the page answers with finishLoad/loadMoreComplete, loadMoreEnd or showLoadError. A tap on
 * the footer retries a failed page, else goes to the load-more click listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context context;
    protected PageDes pageDes = new PageDes();
    protected List<T> dataList;
    /** Log tag of the adapter: its class name. */
    protected String tag = getClass().getSimpleName();
    private boolean loadMoreEnabled = true;
    private ItemClickListener<T> rowClickListener;
    private static final int TYPE_LOAD_MORE = -1;
    private static final int LOAD_READY = 0;
    private static final int LOAD_LOADING = 1;
    private static final int LOAD_END = 2;
    private static final int LOAD_FAIL = 3;
    private int footerState = LOAD_READY;
    private OnLoadMoreListener onLoadMoreListener;
    private View.OnClickListener loadMoreClickListener;
    private View.OnClickListener retryClickListener;

    public BaseRecyclerAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = context != null ? context : parent.getContext();
        if (viewType == TYPE_LOAD_MORE && hasLoadMoreFooter()) {
            ViewHolder holder = ViewHolder.create(ctx, parent, getLoadMoreLayoutId());
            holder.itemView.setOnClickListener(this::onLoadMoreFooterClick);
            return holder;
        }
        return ViewHolder.create(ctx, parent, getLayoutType(viewType, parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (hasLoadMoreFooter() && position == dataSize()) {
            bindFooter(holder);
            return;
        }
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
        if (hasLoadMoreFooter() && position == dataSize()) {
            return TYPE_LOAD_MORE;
        }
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
        return dataSize() + (hasLoadMoreFooter() ? 1 : 0);
    }

    private int dataSize() {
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

    /** Adds the rows after the present ones. */
    public void appendItems(List<? extends T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        int start = dataList.size();
        dataList.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /** Replaces the rows, as setData. */
    public void setItems(List<? extends T> items) {
        setData(items);
    }

    /** Rebinds the row at the position. */
    public void update(int position) {
        notifyItemChanged(position);
    }

    /** Takes out the row at the position; a position outside the rows does nothing. */
    public void removeItem(int position) {
        if (position < 0 || position >= dataSize()) {
            return;
        }
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    public PageDes getPageDes() {
        return pageDes;
    }

    /** The page and area that the rows' reports name. */
    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }

    /** Whether the load-more footer shows (when the adapter has one). */
    public void setShowMore(boolean showMore) {
        setLoadMoreEnabled(showMore);
        notifyDataSetChanged();
    }

    /** Same as setShowMore: the footer is the load-more row. */
    public void setShowFooter(boolean showFooter) {
        setShowMore(showFooter);
    }

    /** Layout of the load-more footer; 0 (the default) means the list has no footer. */
    protected int getLoadMoreLayoutId() {
        return 0;
    }

    private boolean hasLoadMoreFooter() {
        return loadMoreEnabled && getLoadMoreLayoutId() != 0 && dataSize() > 0;
    }

    /** Fills the footer from the load state; asks for the next page when more may follow. */
    protected void bindFooter(ViewHolder holder) {
        TextView loadText = holder.findView(R.id.tv_load_text);
        View progress = holder.findView(R.id.progress_bar);
        if (loadText != null) {
            loadText.setText(footerState == LOAD_END ? R.string.no_more
                    : footerState == LOAD_FAIL ? R.string.load_wrong : R.string.loading3);
        }
        if (progress != null) {
            progress.setVisibility(footerState == LOAD_READY || footerState == LOAD_LOADING
                    ? View.VISIBLE : View.GONE);
        }
        if (footerState == LOAD_READY && onLoadMoreListener != null) {
            footerState = LOAD_LOADING;
            // Posted: the listener may change the list, which must not happen during layout.
            final OnLoadMoreListener listener = onLoadMoreListener;
            holder.itemView.post(listener::onLoadMore);
        }
    }

    private void onLoadMoreFooterClick(View v) {
        if (footerState == LOAD_FAIL && (retryClickListener != null || onLoadMoreListener != null)) {
            setFooterState(LOAD_LOADING);
            if (retryClickListener != null) {
                retryClickListener.onClick(v);
            } else {
                onLoadMoreListener.onLoadMore();
            }
        } else if (loadMoreClickListener != null) {
            loadMoreClickListener.onClick(v);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /** A tap on the footer (other than a retry). */
    public void setLoadMoreClickListener(View.OnClickListener listener) {
        this.loadMoreClickListener = listener;
    }

    /** A tap on the footer after a failed page; without it the load-more listener is asked again. */
    public void setOnRetryClickListener(View.OnClickListener listener) {
        this.retryClickListener = listener;
    }

    /** A page came and more may follow. */
    public void loadMoreComplete() {
        setFooterState(LOAD_READY);
    }

    public void finishLoad() {
        loadMoreComplete();
    }

    /** The last page came. */
    public void loadMoreEnd() {
        setFooterState(LOAD_END);
    }

    /** A later page came empty: there is nothing more. */
    public void showEmptyState() {
        loadMoreEnd();
    }

    /** The page failed; a tap on the footer asks again. */
    public void loadMoreFail() {
        setFooterState(LOAD_FAIL);
    }

    public void showLoadError() {
        loadMoreFail();
    }

    public void showLoadingMore() {
        setFooterState(LOAD_LOADING);
    }

    public boolean hasMoreData() {
        return footerState != LOAD_END;
    }

    private void setFooterState(int state) {
        footerState = state;
        if (hasLoadMoreFooter()) {
            notifyItemChanged(dataSize());
        }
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
