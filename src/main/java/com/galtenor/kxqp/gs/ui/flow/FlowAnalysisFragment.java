/*
 * Lists flow usage statistics for one type in a paged ListView, for the range whose label the host
 * FlowAnalysisActivity currently holds. onViewCreated requests page 0, and reloadData restarts at
 * page 0 whenever the host switches tab or range. Scrolling to the end while idle shows the footer
 * and requests the next page. The presenter answers through onDataLoaded, onError and onComplete,
 * and each of these runs its work on the UI thread. page, isLoadingMore and adapter are shared by
 * these paths; the host is cast to FlowAnalysisActivity on every request.
 */
package com.galtenor.kxqp.gs.ui.flow;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.adapter.FlowListAdapter;
import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.callback.DataCallback;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流量统计信息的ListView Fragment
 */
public class FlowAnalysisFragment extends BaseLazyFragment implements AbsListView.OnScrollListener, DataCallback<List<FlowBean>> {

    /**
     * 流量类型，由Activity传入
     */
    private int type;

    /*
     * 没有数据内容时显示的空视图
     */
    private View emptyView;

    /*
     * 加载后台数据失败，显示的视图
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
     * Last page requested; starts at 0, rises by one before each load-more request, and is reset
     * to 0 by reloadData.
     */
    private int page = 0;

    /*
     * 首次加载请求尚未完成
     */
    private boolean isLoadPending = false;

    /**
     * 三个Tab按钮的标签
     */
    private String todayLabel, monthLabel, yearLabel;

    /**
     * Maps each range label string to the range code sent to the presenter: today 1, month 2, year
     * 3.
     */
    private Map<String, Integer> typeByLabel = new HashMap<>();

    public BasePresenter providePresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to type 1 if the argument is absent; the host passes 1 for page 0 and 2 for
        // page 1.
        type = getArguments().getInt("type", 1);
    }

    @Override
    protected void setupView() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        listView = (ListView) viewFinder.findView("list_view", rootView);
        errorView = viewFinder.findView("layout_load_error", rootView);
        emptyView = viewFinder.findView("layout_empty", rootView);

        TextView tipsView = (TextView) viewFinder.findView("tv_empty_msg", rootView);
        tipsView.setText(ResourceUtil2.getString(context, "flow_analysis_empty"));
        // The footer is added once and starts hidden; it is shown only while a next page loads.
        footerView = ResourceUtil2.inflateView(context, "layout_loadmore");
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setDivider(null);
        // A transparent selector, so tapped rows get no highlight.
        listView.setSelector(new ColorDrawable(0x00000000));

        todayLabel = ResourceUtil2.getString(context, "flow_statistics_today");
        monthLabel = ResourceUtil2.getString(context, "flow_statistics_month");
        yearLabel = ResourceUtil2.getString(context, "flow_statistics_year");

        // The keys are the resource strings, so the host's label must equal one of them exactly
        // for its code to be found.
        typeByLabel.put(todayLabel, 1);
        typeByLabel.put(monthLabel, 2);
        typeByLabel.put(yearLabel, 3);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_flow_analysis");
    }

    public FlowContract.FlowDataPresenter createPresenter() {
        return new FlowPresenterImpl(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the loading dialog when the fragment starts while the first load is pending; onComplete dismisses it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoadPending) {
                    showLoading(ResourceUtil2.getString(context, "vip_loading"));
                }
            }
        });
    }

    @Override
    public void onDataLoaded(final List<FlowBean> beans, Object... params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // An empty or null first page hides the list; any empty result also clears
                // isLoadingMore, so a later scroll can start loading again.
                if (beans == null || beans.size() == 0) {
                    // Only page 0 shows the empty view; an empty later page adds no rows and
                    // leaves the list as it is.
                    if (page == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    hideFooter();
                    return;
                }

                //显示ListView
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);


                // The first non-empty result of a load from page 0 builds the adapter; later pages go
                // to updateData.
                if (adapter == null || page == 0) {
                    // After reloadData, a new adapter replaces the old one, so rows from the
                    // previous range are dropped.
                    adapter = new FlowListAdapter(context, beans);
                    listView.setAdapter(adapter);

                } else {
                    // Later pages go to updateData; hiding the footer also clears isLoadingMore,
                    // so the next load-more can start.
                    adapter.updateData(beans);
                    hideFooter();

                }

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //初始页码为0
        String statisticsLabel = ((FlowAnalysisActivity) getActivity()).getStatisticsLabel();
        // Set before the request so that onStart shows the loading dialog until onComplete clears
        // the flag.
        isLoadPending = true;
        ((FlowContract.FlowDataPresenter) presenter).loadAnalysisData(type, typeByLabel.get(statisticsLabel), page, this);
    }

    /**
     * 加载数据
     */
    public void reloadData() {
        // Resets page to 0 so the new range starts from the first page.
        if (presenter != null) {
            page = 0;
            String statisticsLabel = ((FlowAnalysisActivity) getActivity()).getStatisticsLabel();
            ((FlowContract.FlowDataPresenter) presenter).loadAnalysisData(type, typeByLabel.get(statisticsLabel), page, this);
        }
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

                // After a failed load-more, page steps back by one so the next scroll asks for the
                // same page again; for example, page 3 fails, page returns to 2, and the next
                // attempt sends 3.
                if (isLoadingMore) {
                    page--;
                    hideFooter();
                }

                //第一次加载时显示加载后台数据失败View
                if (adapter == null) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onComplete() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the pending flag so a later onStart no longer shows the dialog.
                isLoadPending = false;
                dismissLoading();
            }
        });
    }

    protected void showLoading(String message) {
        // The dialog is created on first use and then reused; a call while it is already showing
        // does nothing.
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
        // lastVisibleIndex equals totalItemCount only when the last row, including the footer in
        // the count, is on screen; for example, 10 rows visible from index 10 out of 20 gives 10 +
        // 10 = 20. isLoadingMore blocks a second request until hideFooter clears it.
        if (lastVisibleIndex == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoadingMore) {	//滚动到底部
            int listViewHeight = view.getHeight();
            int screenHeigth = getResources().getDisplayMetrics().heightPixels;
            // The threshold is the screen height minus 78dp; if 78dp is 234px on a 1920px-high
            // screen, the list must be at least 1686px tall for a load-more to start.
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

    private void loadNextPage() {
        String statisticsLabel = ((FlowAnalysisActivity) getActivity()).getStatisticsLabel();
        ((FlowContract.FlowDataPresenter) presenter).loadAnalysisData(type, typeByLabel.get(statisticsLabel), ++page, this);
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtil.d(TAG, "onScroll: firstVisibleItem" + firstVisibleItem
                + " visibleItemCount:" + visibleItemCount);
        // One past the last visible position, so it can be compared directly with totalItemCount.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;

    }

    @Override
    public void onDestroy() {
        ((FlowContract.FlowDataPresenter) presenter).release();
        super.onDestroy();
    }
}
