/*
 * Drives a paged list screen: the views come from the layout by name, the subclass fetches a page
 * in loadData, and the presenter's callbacks decide what is shown. The fields pageIndex and
 * loadState are shared state. Pull-to-refresh and lazyLoad reset pageIndex to 0 before fetching.
 * Scrolling to the bottom raises pageIndex and puts the fragment in load-more state. Every result
 * or failure sets loadState to 3, which allows the next load to start.
 */
package com.galtenor.kxqp.task.base;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.refresh.PullToRefreshView;

import java.util.List;

public abstract class BaseListFragment<P extends BasePresenter, T extends List> extends BaseLazyFragment<P, T> implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshView.OnRefreshListener {
    /**
     * This is declared as AbsListView so the same code serves both ListView and GridView layouts.
     */
    private AbsListView listView;
    private View emptyView;
    private PullToRefreshView refreshView;
    private TextView emptyMsgView;
    protected BaseListAdapter adapter;
    private View errorView;
    protected int pageIndex = 0;
    /**
     * 数据加载状态,只允许挨个加载,不允许并行运行
     * 0:刷新  1:加载更多  2:开始包含下拉刷新   3:结束 包含下来刷新
     */
    protected int loadState = 0;
    protected ViewFinder loadingHelper;

    @Override
    protected void initViews() {
        loadingHelper = ViewFinder.getInstance(context);
        // Each lookup must find a view of this name in the layout from getLayoutId, because the
        // code below calls methods on the results without checking for null.
        listView = findView("list_view");
        listView.setOnItemClickListener(this);
        emptyView = findView("layout_empty");
        errorView = findView("layout_load_error");
        emptyMsgView = findView("tv_empty_msg");
        // The empty text is set once here, so a subclass that overrides getEmptyMessage must be
        // ready to answer before any data arrives.
        emptyMsgView.setText(getEmptyMessage());
        refreshView = findView("pull_refresh");
        refreshView.setOnRefreshListener(this);
        initAdapter();
    }

    protected void initAdapter() {
        adapter = createAdapter();
        // The scroll listener is attached together with the adapter because onScrollStateChanged
        // reads the adapter's count and paging flags.
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    public abstract BaseListAdapter createAdapter();

    @Override
    public void lazyLoad() {
        // This skips loading until the view exists, the page is visible and a presenter is set, so
        // a hidden tab does no fetching.
        if (null == rootView || !isVisibleToUser || presenter == null) return;
        pageIndex = 0;
        loadData();
    }

    @Override
    public void onSuccess(final T data) {
        // The work is posted to the UI thread, so the views are changed on the main thread
        // whatever thread the callback came from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showList(data);
            }
        });
    }

    @Override
    public void onTaskStart() {

    }

    @Override
    public void onFinish() {

    }

    private void showList(T data) {
        refreshView.setRefreshing(false);
        // An empty result replaces the list with the empty view only in state 0. In load-more
        // state the adapter shows its no-more-data footer instead, and in other states the current
        // views stay as they are.
        if (data == null || data.size() == 0) {
            if (loadState == 0) {
                setViewVisibility(emptyView, View.VISIBLE);
                setViewVisibility(refreshView, View.GONE);
                setViewVisibility(errorView, View.GONE);
            } else if (loadState == 1) {
                adapter.showNoMoreData();
            }
            loadState = 3;
            return;
        }
        setViewVisibility(refreshView, View.VISIBLE);
        setViewVisibility(emptyView, View.GONE);
        setViewVisibility(errorView, View.GONE);
        // A load-more appends the new page to the rows; any other state replaces all rows with it.
        if (loadState == 1) {
            adapter.addData(data);
        } else {
            adapter.setData(data);
        }
        adapter.notifyChanged();
        loadState = 3;
    }

    /**
     * 空数据时显示的提示
     */
    protected String getEmptyMessage() {
        return ResourceUtil2.getString(context, "empty_news");
    }

    /**
     * @param view       view
     * @param visibility view visibility
     * @method desctription 判断view的显示状态,并做对应的设置
     */
    private void setViewVisibility(View view, int visibility) {
        int nowVisibility = view.getVisibility();
        if (nowVisibility != visibility) {
            view.setVisibility(visibility);
        }
    }

    protected abstract void loadData();

    @Override
    protected void initData() {
        loadData();
    }

    protected void showContent() {
        setViewVisibility(emptyView, View.GONE);
        setViewVisibility(refreshView, View.VISIBLE);
        setViewVisibility(errorView, View.GONE);
    }

    @Override
    public void onFailure(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This clears the load-more spinner. The error view replaces the list only in
                // state 0, so a failed refresh or page load keeps the rows already shown.
                adapter.setLoading(false);
                refreshView.setRefreshing(false);
                if (loadState == 0) {
                    setViewVisibility(errorView, View.VISIBLE);
                    setViewVisibility(refreshView, View.GONE);
                    setViewVisibility(emptyView, View.GONE);
                }
                loadState = 3;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_base_list");
    }

    @Override
    public void onRefresh() {
        // A pull that arrives while a page load is running is cancelled, so only one load runs at
        // a time.
        if (adapter.isLoadingMore() && loadState == 1) {
            refreshView.setRefreshing(false);
            return;
        }
        pageIndex = 0;
        loadState = 2;
        loadData();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is the idle state, so the paging check runs once when scrolling stops rather
        // than on every frame.
        if (scrollState == 0) {
            int lastposition = listView.getLastVisiblePosition();
            int extraCount = 0;
            if (listView instanceof ListView) {
                extraCount = ((ListView) listView).getHeaderViewsCount();
            }
            // This is the position of the last adapter row, counting list headers. For example,
            // with 20 rows and 1 header, count is 20, so a last visible position of 20 starts a
            // load-more.
            int count = adapter.getCount() + extraCount - 1;
            if (lastposition >= count && !adapter.isNoMoreData()) {
                if (loadState != 2) {
                    LogUtil2.d(TAG, "lastposition = " + lastposition + "  count =" + count + " extraCount = " + extraCount);
                    if (!adapter.isLoadingMore()) {
                        LogUtil2.d("RankListFragment", "start onLoadMore()");
                        loadMore();
                    }
                }
            }
        }
    }

    private void loadMore() {
        // The page index is raised before loadData so the subclass reads the new page number when
        // it builds the request.
        pageIndex = pageIndex + 1;
        loadState = 1;
        loadData();
        adapter.showLoadingMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
    }

    /**
     * A list page has no tagged buttons of its own; its rows answer through onItemClick.
     */
    @Override
    public void singleClick(View v) {
    }

    public GridView getGridView() {
        if (listView != null) {
            // This returns the list view cast to GridView, or null before initViews has run.
            return (GridView) listView;
        }
        return null;
    }
}
