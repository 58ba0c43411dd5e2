/*
 * Extends BaseRecyclerAdapter with a trailing footer row and a load-more state machine. The state
 * moves from COMPLETE to LOADING when scrolling reaches the preload point or a failed footer is
 * tapped. The page then sets it to COMPLETE, END or FAIL through the public methods, each of which
 * redraws only the footer. Rows get click and long-click handlers at bind time and pass
 * getItemData(position) to the listeners. The footer gets its own handler once, when its holder is
 * created. The footer row exists only while isLoadMoreEnabled() from the base class is true.
 */
package com.galtenor.kxqp.ui.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.community.adapter.base.OnLoadMoreListener;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.callback3.RefreshCallback;
import com.galtenor.kxqp.gs.util.LayoutUtils;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment lists: the rows, then one footer row (view type -1) that shows the load-more state.
 * Scrolling near the end asks the load-more listener for the next page; the page answers with
 * loadMoreComplete, loadMoreEnd or loadMoreFail. A tap on a failed footer retries, or refreshes
 * when the list is still empty. Subclasses that show a header put it at position 0 (type -2)
 * themselves.
 */
public abstract class BasicRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    protected static final int TYPE_FOOTER = -1;
    private static final int STATE_COMPLETE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_END = 2;
    private static final int STATE_FAIL = 3;

    protected ItemClickListener<T> onItemClickListener;
    protected ItemClickListener<T> onItemLongClickListener;
    protected ChildClickListener childClickListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshCallback refreshCallback;
    /**
     * Holds one of the STATE_ values. It starts at COMPLETE so the first scroll to the end can ask
     * for the next page.
     */
    private int loadState = STATE_COMPLETE;

    public BasicRecyclerAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    /** A tap on a view inside a row, with the row's data index. */
    public interface ChildClickListener {
        void onChildClick(int position, View view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // Falls back to the parent's context when the adapter was built without one.
            ViewHolder holder = ViewHolder.create(context != null ? context : parent.getContext(),
                    parent, R.layout.item_load_more);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    onFooterClick();
                }
            });
            return holder;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(final ViewHolder holder, final int position) {
        // The footer gets no row click handlers; its tap handler was set once in createHolder.
        if (getItemViewType(position) == TYPE_FOOTER) {
            bindFooter(holder);
            return;
        }
        // The listeners capture position at bind time, so a click reports the index the row had
        // when it was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, (T) getItemData(position), position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemClick(v, (T) getItemData(position), position);
                }
                // Returns true, consuming the long press, only when a listener exists; without one
                // the event is left unconsumed.
                return onItemLongClickListener != null;
            }
        });
        bindItem(holder, position);
    }

    /** Fills the footer from the load state; subclasses may then change its text. */
    protected void bindFooter(@NonNull ViewHolder holder) {
        TextView loadText = holder.findView(R.id.tv_load_text);
        View progress = holder.findView(R.id.progress_bar);
        int text;
        // COMPLETE and LOADING share the loading text; only LOADING shows the progress bar.
        switch (loadState) {
            case STATE_END:
                text = R.string.no_more;
                break;
            case STATE_FAIL:
                text = R.string.load_wrong;
                break;
            default:
                text = R.string.loading3;
                break;
        }
        // Both views are null-checked, so footer layouts that lack either one still bind.
        if (loadText != null) {
            loadText.setText(text);
        }
        if (progress != null) {
            progress.setVisibility(loadState == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
    }

    /** The footer of a list that has no rows. */
    protected void bindEmptyView(ViewHolder holder) {
        bindFooter(holder);
    }

    private void onFooterClick() {
        // Taps are ignored unless the last load failed.
        if (loadState != STATE_FAIL) {
            return;
        }
        // With no rows, the failure was the first page, so the whole list is refreshed. Otherwise
        // the same next page is asked for again, with the footer switched to the spinner first.
        if (getDataCount() == 0 && refreshCallback != null) {
            refreshCallback.refresh();
        } else if (loadMoreListener != null) {
            showLoadingMore();
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        // Example: 20 rows with load more enabled give 21 positions, the last one being the
        // footer. With it disabled, the count is just the rows.
        return getDataCount() + (isLoadMoreEnabled() ? 1 : 0);
    }

    private int getDataCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Compared against getItemCount so the footer is always the last position, whatever the
        // row count.
        if (isLoadMoreEnabled() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return getContentViewType(position);
    }

    /** View type of a row that is not the footer. */
    public int getContentViewType(int position) {
        return getItemType(position);
    }

    /** The data handed to click listeners for a row. */
    public Object getItemData(int position) {
        return getItem(position);
    }

    /** Columns a row takes in a grid; the footer takes the whole width. */
    public int getSpanSize(int position) {
        return 1;
    }

    /** How many rows before the end the next page is asked for. */
    public int getPreloadCount(int realCount) {
        // Zero means the next page is asked for only once the last position, the footer, is
        // visible.
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer spans every column so it sits on its own line below the grid.
                    return getItemViewType(position) == TYPE_FOOTER
                            ? grid.getSpanCount() : BasicRecyclerAdapter.this.getSpanSize(position);
                }
            });
        }
        // Every scroll step, in either direction, runs checkLoadMore.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                checkLoadMore(view);
            }
        });
    }

    private void checkLoadMore(RecyclerView view) {
        // Only a COMPLETE state with rows and a listener may start a load. LOADING, END and FAIL
        // each block further requests until the page or a footer tap changes the state.
        if (!isLoadMoreEnabled() || loadMoreListener == null || loadState != STATE_COMPLETE
                || getDataCount() == 0) {
            return;
        }
        int last = LayoutUtils.findLastVisiblePosition(view.getLayoutManager());
        // Example: 20 rows plus the footer give 21 positions. With preload 0 the load starts when
        // position 20 is visible; with preload 3 it starts at position 17.
        if (last >= getItemCount() - 1 - getPreloadCount(getDataCount())) {
            // Set before calling the listener so the scroll events that follow fail the guard
            // above and do not ask for the same page twice.
            loadState = STATE_LOADING;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void setOnItemClickListener(ItemClickListener<T> listener) {
        // Kept here as well because the row click handlers in bindHolder read this field.
        super.setOnItemClickListener(listener);
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemClickListener<T> listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnChildClickListener(ChildClickListener listener) {
        this.childClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setRefreshCallback(RefreshCallback callback) {
        this.refreshCallback = callback;
    }

    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }

    public void addData(List<T> data) {
        // The adapter is notified even when nothing was added.
        if (data != null && !data.isEmpty()) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addComments(List<T> comments) {
        addData(comments);
    }

    /** A page came and more may follow. */
    public void loadMoreComplete() {
        setLoadState(STATE_COMPLETE);
    }

    /** The last page came. */
    public void loadMoreEnd() {
        setLoadState(STATE_END);
    }

    /** The page failed; a tap on the footer asks again. */
    public void loadMoreFail() {
        setLoadState(STATE_FAIL);
    }

    public void showLoadingMore() {
        setLoadState(STATE_LOADING);
    }

    /** Back to the first-page state, e.g. after the rows were cleared. */
    public void resetState() {
        setLoadState(STATE_COMPLETE);
    }

    private void setLoadState(int state) {
        loadState = state;
        // Only the footer position is redrawn. With load more disabled there is no footer and
        // nothing is notified.
        if (isLoadMoreEnabled() && getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }
}
