/*
 * Shows a pageable list of VIP items under a tips header and, after a confirmation dialog, asks
 * VipMarketPresenter to exchange the tapped item at its price. onViewCreated only builds the
 * presenter, views and listeners; the first page is requested from the lazy loadData hook. The
 * paging state (page, loading, hasMore) and the accumulated priceItems are shared with the
 * presenter callbacks setData and showEmptyIfNeeded. refresh restarts from page 0, and stopping a
 * scroll on the last row requests the next page.
 */
package com.galtenor.kxqp.task.store.vip;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.galtenor.kxqp.task.model.PriceItem;
import com.galtenor.kxqp.task.store.StoreAuthUtils;
import com.galtenor.kxqp.task.store.common.CommonDialog;
import com.galtenor.kxqp.task.store.common.FailAndTryView;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.task.store.common.PriceItemClickListener;
import com.galtenor.kxqp.task.store.common.PriceItemHolder;
import com.galtenor.kxqp.task.store.common.PriceListAdapter;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.android.app.util.resource.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class VipMarketFragment extends LazyLoadFragment {
    private PriceListAdapter priceAdapter;

    private PullToRefreshView refreshView;
    private ListView listView;

    private FailAndTryView failView;

    private VipMarketPresenter presenter;
    private String visitId;

    /**
     * Zero-based index of the last requested page; loadNextPage pre-increments it and
     * showEmptyIfNeeded rolls it back while a page load is pending.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Items from every loaded page in list order; list position p maps to index p - 1 because of
     * the header.
     */
    private List<PriceItem> priceItems = new ArrayList<>();
    private boolean hasMore = true;
    /**
     * Set only while a next-page request is outstanding, so the scroll listener doesn't request
     * the same page twice.
     */
    private boolean loading = false;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be present, or this throws; a missing key sends null as visitId to every
        // request.
        visitId = getArguments().getString("visit_id");
        int resLayoutId = ResourceUtil2.getLayoutId(getActivity(), "store_fragment_goods_list");
        return inflater.inflate(resLayoutId, container, false);
    }


    @Override
    protected boolean loadData() {
        Log.d("VipMarketFragment", "VipMarketFragment/loadData:");
        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            failView.setState(2);
        } else {
            refresh();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before initViews, so the item holders made by the adapter get this presenter.
        presenter = new VipMarketPresenter(this, getActivity());

        initViews(view);
        setListeners();
    }

    private void initViews(View view) {
        refreshView = (PullToRefreshView) ViewUtils.findView("refresh_view", view);
        View tipsView = ResourceHelper.getLayout(getActivity(), "store_vip_tips");
        listView = (ListView) ViewUtils.findView("list_view", view);
        // The header occupies position 0 and shifts every item by one; the click handler allows
        // for this.
        listView.addHeaderView(tipsView);
        priceAdapter = new PriceListAdapter(getActivity(), "store_vip_list_item") {
            @Override
            public PriceItemHolder createHolder(Context context, View itemView) {
                return createViewHolder(context, itemView);
            }

            public VipItemHolder createViewHolder(Context context, View itemView) {
                return new VipItemHolder(context, itemView, presenter);
            }
        };
        listView.setAdapter(priceAdapter);
        // setListeners uses failView, so it must be found before that call.
        failView = (FailAndTryView) ViewUtils.findView("fail_view", view);
    }

    private void refresh() {
        priceAdapter.reset();
        clearPriceAdapter();
        page = 0;
        hasMore = true;
        loading = false;
        priceItems.clear();
        priceAdapter.setData(priceItems);
        // loading stays false for page 0, so showEmptyIfNeeded never decrements below zero.
        presenter.loadPriceList(visitId, page, pageSize);
    }

    private void setListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (hasMore && scrollState == SCROLL_STATE_IDLE) {
                    int lastPosition = view.getLastVisiblePosition();
                    // getCount includes the header: with 10 items the count is 11, so the next
                    // page loads when position 10 is visible and the list is idle.
                    if (view.getCount() - 1 == lastPosition && !loading) {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new PriceItemClickListener() {
            @Override
            protected void onItemClicked(AdapterView<?> parent, View itemView, int position, long id) {
                // position 0 is the tips header
                if (position > priceItems.size() || position <= 0) {
                    return;
                }
                // The purchase check runs before the dialog, so a user who may not pay never sees
                // it.
                if (!StoreAuthUtils.canPay(getActivity())) {
                    return;
                }
                final PriceItem priceItem = priceItems.get(position - 1);
                // The message is the tip text followed directly by the item title.
                new CommonDialog()
                        .setMessage(ResourceHelper.getString(getActivity(), "store_exchange_tip") + priceItem.title)
                        .setPositiveText(ResourceHelper.getString(getActivity(), "confirm"))
                        .setNegativeText(ResourceHelper.getString(getActivity(), "cancel"))
                        .setListener(new CommonDialog.DialogActionListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                // Sends the item's own id and price; the dialog closes right after
                                // the request is made, without waiting for a result.
                                presenter.exchange(priceItem.id, priceItem.price);
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show(getActivity().getSupportFragmentManager(), "CommonDialog");
            }
        });
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                    // Stops the spinner, since no request was sent to end it.
                    stopRefreshing();
                } else {
                    refresh();
                }
            }
        });

        failView.setCallback(new FailAndTryView.Callback() {
            @Override
            public void onRetry() {
                refresh();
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
        presenter.destroy();
        presenter = null;
    }

    private void loadNextPage() {
        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
        } else {
            loading = true;
            // Pre-increment sends the next index: page 2 becomes a request for page 3.
            presenter.loadPriceList(visitId, ++page, pageSize);
        }
    }

    /**
     * Appends one page of results. It clears the pending flag and spinner, shows state 1, and
     * switches to state 4 only when no item has loaded at all.
     */
    public void setData(List<PriceItem> priceItems) {
        loading = false;
        Log.d("VipMarketFragment", "VipMarketFragment/setData:size:" + priceItems.size());
        failView.setState(1);
        stopRefreshing();
        this.priceItems.addAll(priceItems);
        if (this.priceItems.size() == 0) {
            failView.setState(4);
        }
        priceAdapter.setData(this.priceItems);
        // This checks the incoming page, not the total: 4 items with pageSize 10 stop further
        // paging.
        if (priceItems.size() < pageSize) {
            hasMore = false;
            priceAdapter.setNoMoreData();
        }
        notifyAdapterChanged();
    }

    public void stopRefreshing() {
        refreshView.setRefreshing(false);
    }

    public void clearPriceAdapter() {
        priceAdapter.clear();
    }

    public void notifyAdapterChanged() {
        priceAdapter.notifyChanged();
    }

    public void showEmptyIfNeeded() {
        // If a next-page load was pending, undoing the increment makes the next scroll retry the
        // same page; the empty state shows only when no items have loaded.
        if (loading && page > 0) {
            page--;
        }
        loading = false;
        if (priceItems.size() == 0) {
            failView.setState(2);
        }
    }
}
