/*
 * Shows one category's goods in a pull-to-refresh list and loads them page by page from
 * MarketPresenter, which reports back through onDataLoaded or onLoadFailed. refreshData resets the
 * paging state and asks for page 0. Stopping a scroll on the last row asks for the next page. Each
 * result is appended to items, which both the adapter and the click handler read. page, loading
 * and hasMore together allow one next-page request at a time and stop paging after a short page.
 * Type "2" adds a header row, which shifts click positions by one.
 */
package com.galtenor.kxqp.task.store.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.refresh.PullToRefreshView;
import com.galtenor.kxqp.swipe.SwipeTheme;
import com.galtenor.kxqp.task.model.FlowItem;
import com.galtenor.kxqp.task.model.PriceItem;
import com.galtenor.kxqp.task.store.StoreAuthUtils;
import com.galtenor.kxqp.task.store.address.AddressActivity;
import com.galtenor.kxqp.task.store.common.FailAndTryView;
import com.galtenor.kxqp.task.store.common.PriceItemClickListener;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.task.store.common.PriceListAdapter;
import com.galtenor.kxqp.task.store.common.DebouncedClickListener;
import com.galtenor.kxqp.task.store.common.PriceItemHolder;
import com.galtenor.kxqp.task.store.detail.GoodsDetailActivity;
import com.android.app.util.resource.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketFragment extends LazyLoadFragment implements MarketView {

    private MarketPresenter presenter;
    private FailAndTryView failView;
    private String visitId;
    private ListView listView;
    private PullToRefreshView refreshView;
    private PriceListAdapter adapter;
    private int page = 0;
    private int pageSize = 10;
    private List<PriceItem> items = new ArrayList<>();
    private String typeId;
    private boolean hasMore = true;
    private boolean loading = false;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold visit_id and type_id. type_id decides what is loaded and whether
        // the header row is added.
        Bundle bundle = getArguments();
        visitId = bundle.getString("visit_id");
        typeId = bundle.getString("type_id");
        return inflater.inflate(ResourceUtil2.getLayoutId(getActivity(), "store_fragment_goods_list"), container,
                false);
    }

    @Override
    protected boolean loadData() {
        // With no network, no request is made and the fail view is set to state 2.
        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            failView.setState(2);
        } else {
            refreshData();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new MarketPresenter(this, getActivity());
        bindViews(view);
        setListeners();
    }

    private void bindViews(View view) {
        refreshView = ViewUtils.findView("refresh_view", view);
        listView = ViewUtils.findView("list_view", view);
        // Only category "2" gets the tips header, and it opens the address screen only when
        // StoreAuthUtils.canPay allows.
        if ("2".equals(typeId)) {
            View headerView = SwipeTheme.ResourceHelper.getLayout(getActivity(), "store_real_goods_tips");
            listView.addHeaderView(headerView);
            headerView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (StoreAuthUtils.canPay(getActivity())) {
                        Intent intent = new Intent(getActivity(), AddressActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        adapter = new PriceListAdapter(getActivity(), "store_kcoin_list_item") {
            @Override
            public PriceItemHolder createHolder(Context context, View view) {
                return createMarketViewHolder(context, view);
            }

            public MarketViewHolder createMarketViewHolder(Context context, View view) {
                return new MarketViewHolder(context, view, presenter);
            }
        };
        listView.setAdapter(adapter);
        failView = ViewUtils.findView("fail_view", view);
    }

    private void refreshData() {
        // The adapter and paging state are cleared before page 0 is requested. loading is reset
        // here, so a failure of this first request leaves page at 0.
        adapter.reset();
        clearAdapter();
        page = 0;
        hasMore = true;
        loading = false;
        items.clear();
        adapter.setData(items);
        presenter.loadGoods(visitId, typeId, page, pageSize);
    }

    private void setListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // After a short page, hasMore is false and scrolling no longer loads anything.
                if (!hasMore) return;
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        int position = absListView.getLastVisiblePosition();
                        // Both the count and the last visible position include header rows, so the
                        // test works with or without the header. The loading flag blocks a second
                        // request while one is pending.
                        if (absListView.getCount() - 1 == position && !loading) {
                            loadNextPage();
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new PriceItemClickListener() {
            @Override
            protected void onItemClicked(AdapterView<?> adapterView, View view, int i, long l) {
                // ListView positions include the header, so for type "2" one is subtracted to
                // index items; for example, tapping the first goods row gives 1, which becomes 0.
                // Positions at or past items.size() open nothing.
                int size = items.size();
                if ("2".equals(typeId)) {
                    i--;
                }
                if (i < size) {
                    PriceItem priceItem = items.get(i);
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("goods_id", priceItem.id);
                    startActivity(intent);
                }
            }
        });
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                    stopRefreshing();
                } else {
                    refreshData();
                }
            }
        });
        failView.setCallback(new FailAndTryView.Callback() {
            @Override
            public void onRetry() {
                refreshData();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is dropped with the view, so loading, refreshing and paging are valid only
        // between onViewCreated and onDestroyView.
        presenter.detach();
        presenter = null;
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
        } else {
            // page is advanced and loading is set before the request, so onLoadFailed can undo the
            // step.
            page++;
            loading = true;
            presenter.loadGoods(visitId, typeId, page, pageSize);
        }
    }

    @Override
    public void onDataLoaded(List<PriceItem> items) {
        stopRefreshing();
        loading = false;
        failView.setState(1);
        // New rows are appended, and a page shorter than pageSize ends paging. With pageSize 10,
        // pages of 10 and then 4 rows give 14 items, set hasMore to false and tell the adapter
        // there is no more data. An empty first page shows fail state 4.
        this.items.addAll(items);
        if (this.items.size() == 0) {
            failView.setState(4);
        }
        adapter.setData(this.items);
        if (items.size() < pageSize) {
            hasMore = false;
            adapter.setNoMoreData();
        }
        notifyAdapterChanged();
    }

    public void stopRefreshing() {
        refreshView.setRefreshing(false);
    }

    public void clearAdapter() {
        adapter.clear();
    }

    public void notifyAdapterChanged() {
        adapter.notifyChanged();
    }

    @Override
    public void onLoadFailed() {
        stopRefreshing();
        // Only a failed next-page request undoes its page++, so the next scroll asks for the same
        // page again. Fail state 2 appears only when nothing is loaded, so rows already shown stay
        // visible.
        if (loading && page > 0) {
            page--;
        }
        loading = false;
        if (this.items.size() == 0) {
            failView.setState(2);
        }
    }

    @Override
    public void onFlowLoaded(FlowItem item) {

    }
}
