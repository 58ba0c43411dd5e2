/*
 * Lists flow gain records for one type in a paged ListView, loading pages through the presenter's
 * loadRecordData. onViewCreated requests page 0, and scrolling to the end while idle shows the
 * footer and requests the next page. The presenter answers through onDataLoaded, onError and
 * onComplete, and each runs its work on the UI thread. Whether an adapter exists yet decides if a
 * result is treated as the first page or a later one. After a later page fails, page steps back so
 * the same page is requested again.
 */
package com.galtenor.kxqp.gs.ui.flow;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.adapter.FlowListAdapter;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.callback.DataCallback;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;

import java.util.List;

/**
 * 流量记录的ListView Fragment
 */
public class FlowRecordFragment extends BaseLazyFragment implements AbsListView.OnScrollListener, DataCallback<List<FlowBean>> {

    /**
     * 流量类型，由Activity传入
     */
    private int type;

    /**
     * Empty-state message, set to the flow_get_nothing string.
     */
    private TextView emptyMessageView;

    /*
     * 没有数据内容时显示的空视图
     */
    private View emptyView;

    /*
     * 后台数据返回错误时显示的视图
     */
    private View errorView;

    private ListView listView;
    /**
     * 最后一个可见的item的索引
     */
    private int lastVisibleIndex;
    /**
     * ListView item的总数量
     */
    private int totalItemCount;

    /*
     * 底部刷新加载更多时显示的FooterView
     */
    private View footerView;

    private FlowListAdapter adapter;

    /*
     * 是否在加载下一页，防止连续触发加载
     */
    private boolean isLoadingMore = false;

    private LoadingDialog loadingDialog;

    /**
     * Last page requested, starting at 0.
     */
    private int page = 0;

    /*
     * 第一页请求是否仍在进行
     */
    private boolean isLoadingFirstPage = false;

    public BasePresenter providePresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to type 1 if the argument is missing.
        type = getArguments().getInt("type", 1);
    }

    @Override
    protected void setupView() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        listView = (ListView) viewFinder.findView("list_view", rootView);
        errorView = viewFinder.findView("layout_load_error", rootView);
        emptyView = viewFinder.findView("layout_empty", rootView);

        emptyMessageView = (TextView) viewFinder.findView("tv_empty_msg", rootView);
        emptyMessageView.setText(ResourceUtil2.getString(context, "flow_get_nothing"));

        // The footer is added once and stays hidden until a load-more starts.
        footerView = ResourceUtil2.inflateView(context, "layout_loadmore");
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(0x00000000));
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_flow_record");
    }

    public FlowContract.FlowDataPresenter createPresenter() {
        return new FlowPresenterImpl(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // page is still 0 here, so this asks for the first page; isLoadingFirstPage is set first
        // so that onStart can show the dialog.
        super.onViewCreated(view, savedInstanceState);

        //初始页码为0
        isLoadingFirstPage = true;
        ((FlowContract.FlowDataPresenter) presenter).loadRecordData(type, page, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loading dialog shows only while the first page request is still running.
        if (adapter == null && isLoadingFirstPage) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(ResourceUtil2.getString(context, "vip_loading"));
                }
            });
        }
    }

    @Override
    public void onDataLoaded(final List<FlowBean> beans, Object... params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty first result shows the empty view; an empty later page hides the
                // footer, ending that load-more without adding rows.
                if (beans == null || beans.size() == 0) {
                    if (adapter == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        hideFooter();
                    }
                    return;
                }

                // The first non-empty result creates the adapter; each later result goes to
                // updateData and ends the load-more by hiding the footer.
                if (adapter == null) {
                    adapter = new FlowListAdapter(context, beans);
                    listView.setAdapter(adapter);
                } else {
                    adapter.updateData(beans);
                    hideFooter();
                }
            }
        });
    }

    /**
     * 隐藏底部刷新加载更多视图
     */
    private void hideFooter() {
        footerView.setVisibility(View.GONE);
        isLoadingMore = false;
    }

    @Override
    public void onError(String error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "load_error"));

                //第一次加载时显示加载后台数据失败View
                if (adapter == null) {
                    // No adapter means the first page failed, so the error view takes the place of
                    // the list and the empty view.
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    // A later page failed, so page steps back, for example from 2 to 1, and the
                    // next load-more requests page 2 again.
                    page--;
                    hideFooter();
                }
            }
        });
    }

    @Override
    public void onComplete() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends the first-page state and closes the dialog if it is showing.
                isLoadingFirstPage = false;
                dismissLoading();
            }
        });
    }

    protected void showLoading(String message) {
        // The dialog is created on first use and is not shown twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showWithMessage(message);
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 是否预加载
     */
    public boolean needPreload() {
        // Returns false in every case.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil.d(TAG, "onScrollStateChanged: " + scrollState);
        // The end-of-list test passes only when the footer row is visible; isLoadingMore stops
        // repeated requests until hideFooter clears it.
        if (lastVisibleIndex == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoadingMore) {	//滚动到底部
            int listViewHeight = view.getHeight();
            int screenHeigth = getResources().getDisplayMetrics().heightPixels;
            // 78dp in pixels is taken off the screen height, and the list must be at least that
            // tall for a load-more to start.
            int accountHeight = DensityUtil.dip2px(context, 78f);
            /*
             * 列表高度大于屏幕高度时，需要等待列表滚动到底部了才能显示刷新加载更多视图；列表高度小于屏幕
             * 高度时，不需要等，有数据就直接显示刷新加载更多视图。
             */
            if (listViewHeight >= screenHeigth - accountHeight) {
                isLoadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                //开始加载下一页
                loadNextPage();
            }
        }
    }

    /**
     * page is incremented before the call, so the first load-more asks for page 1. page is
     * decreased again only when that page fails, so it is requested again.
     */
    private void loadNextPage() {
        ((FlowContract.FlowDataPresenter) presenter).loadRecordData(type, ++page, this);
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtil.d(TAG, "onScroll: firstVisibleItem" + firstVisibleItem
                + " visibleItemCount:" + visibleItemCount);
        // One past the last visible position, used by the end-of-list test in
        // onScrollStateChanged.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;

    }

    @Override
    public void onDestroy() {
        ((FlowContract.FlowDataPresenter) presenter).release();
        super.onDestroy();
    }

    @Override
    public void singleClick(View view) {
    }
}
