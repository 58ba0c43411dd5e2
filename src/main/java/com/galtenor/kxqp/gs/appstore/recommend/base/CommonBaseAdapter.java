package com.galtenor.kxqp.gs.appstore.recommend.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.appstore.recommend.listener.OnItemClickListener2;
import com.galtenor.kxqp.gs.appstore.recommend.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：头部、数据项、空视图，以及可选的加载更多尾部（加载中、失败、没有更多）
 */
public abstract class CommonBaseAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;
    private static final int TYPE_EMPTY = 300000;

    private static final int FOOTER_LOADING = 0;
    private static final int FOOTER_FAILED = 1;
    private static final int FOOTER_END = 2;

    protected Context mContext;
    protected List<T> mDatas;
    protected OnItemClickListener2<T> mItemClickListener;
    private final boolean openLoadMore;
    private OnLoadMoreListener loadMoreListener;
    private final List<View> headerViews = new ArrayList<>();
    private View emptyView;
    private View loadingView;
    private View loadFailedView;
    private View loadEndView;
    private RelativeLayout footerLayout;
    private int footerState = FOOTER_LOADING;
    private boolean loading;
    private boolean initLoading;

    public CommonBaseAdapter(Context context, List<T> datas, boolean openLoadMore) {
        this.mContext = context;
        this.mDatas = datas == null ? new ArrayList<T>() : new ArrayList<>(datas);
        this.openLoadMore = openLoadMore;
    }

    protected abstract int getItemLayoutId();

    protected abstract void convert(ViewHolder holder, T data, int position);

    /** 尾部状态视图在容器中的布局参数 */
    protected RelativeLayout.LayoutParams getFooterParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    private int getHeaderCount() {
        return headerViews.size();
    }

    private boolean isShowEmpty() {
        return emptyView != null && mDatas.isEmpty() && !initLoading;
    }

    private boolean isShowFooter() {
        return openLoadMore && !mDatas.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (isShowEmpty()) {
            return getHeaderCount() + 1;
        }
        return getHeaderCount() + mDatas.size() + (isShowFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER + position;
        }
        if (isShowEmpty()) {
            return TYPE_EMPTY;
        }
        if (position - getHeaderCount() >= mDatas.size()) {
            return TYPE_FOOTER;
        }
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_EMPTY) {
            return ViewHolder.of(detach(emptyView));
        }
        if (viewType >= TYPE_FOOTER) {
            if (footerLayout == null) {
                footerLayout = new RelativeLayout(parent.getContext());
                footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return ViewHolder.of(detach(footerLayout));
        }
        if (viewType >= TYPE_HEADER) {
            return ViewHolder.of(detach(headerViews.get(viewType - TYPE_HEADER)));
        }
        return ViewHolder.create(mContext, parent, getItemLayoutId());
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_FOOTER) {
            showFooterState();
            if (footerState == FOOTER_LOADING) {
                requestLoadMore();
            }
            return;
        }
        if (viewType != 0) {
            return;
        }
        final int dataPosition = position - getHeaderCount();
        final T data = mDatas.get(dataPosition);
        convert(holder, data, dataPosition);
        if (mItemClickListener != null) {
            ((RecyclerView.ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(holder, data, dataPosition);
                }
            });
        }
    }

    private void requestLoadMore() {
        if (loading || loadMoreListener == null) {
            return;
        }
        loading = true;
        loadMoreListener.onLoadMore(false);
    }

    private void showFooterState() {
        if (footerLayout == null) {
            return;
        }
        View view = footerState == FOOTER_FAILED ? loadFailedView
                : footerState == FOOTER_END ? loadEndView : loadingView;
        footerLayout.removeAllViews();
        if (view == null) {
            return;
        }
        detach(view);
        footerLayout.addView(view, getFooterParams());
        if (footerState == FOOTER_FAILED) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    footerState = FOOTER_LOADING;
                    showFooterState();
                    requestLoadMore();
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener2<T> listener) {
        this.mItemClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadingView(View view) {
        this.loadingView = view;
    }

    public void setLoadFailedView(View view) {
        this.loadFailedView = view;
    }

    public void setLoadEndView(View view) {
        this.loadEndView = view;
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    /** 首次加载中不显示空视图 */
    public void setIsInitLoading(boolean initLoading) {
        this.initLoading = initLoading;
        notifyDataSetChanged();
    }

    /** 首次加载失败：结束加载状态并显示空视图 */
    public void setIsInitFail() {
        this.initLoading = false;
        this.loading = false;
        notifyDataSetChanged();
    }

    public void setNewData(List<T> data) {
        mDatas.clear();
        if (data != null) {
            mDatas.addAll(data);
        }
        initLoading = false;
        loading = false;
        footerState = FOOTER_LOADING;
        notifyDataSetChanged();
    }

    public void setLoadMoreData(List<T> data) {
        loading = false;
        if (data == null || data.isEmpty()) {
            loadEnd();
            return;
        }
        int start = getHeaderCount() + mDatas.size();
        mDatas.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    /** 没有更多数据 */
    public void loadEnd() {
        loading = false;
        footerState = FOOTER_END;
        showFooterState();
    }

    /** 加载更多失败，点击尾部重试 */
    public void loadFailed() {
        loading = false;
        footerState = FOOTER_FAILED;
        showFooterState();
    }

    public List<T> getAllData() {
        return mDatas;
    }

    public boolean hasData() {
        return !mDatas.isEmpty();
    }

    public int getDataCount() {
        return mDatas.size();
    }

    public T getData(int position) {
        return mDatas.get(position);
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    /** 刷新一个数据项 */
    public void update(int position) {
        notifyItemChanged(position + getHeaderCount());
    }

    public void remove(int position) {
        if (position < 0 || position >= mDatas.size()) {
            return;
        }
        mDatas.remove(position);
        notifyItemRemoved(position + getHeaderCount());
    }
}
