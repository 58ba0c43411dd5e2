/*
 * Shows a pageable list of diamond price items under a tips header, lets the user pick Alipay or
 * WeChat Pay, and asks DiamondMarketPresenter to pay for the tapped item. The presenter is built
 * in onViewCreated and reports back through setData, showEmptyIfNeeded, stopRefreshing and
 * setRecommendPrice. Those callbacks share the paging state (page, loading, hasMore) and the
 * accumulated priceItems list. refresh restarts from page 0, and stopping a scroll on the last row
 * requests the next page. A pay-result broadcast receiver is registered with the view and
 * unregistered in onDestroyView, and a successful payment is passed on as a local broadcast.
 */
package com.galtenor.kxqp.task.store.diamond;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.refresh.PullToRefreshView;
import com.galtenor.kxqp.task.model.PriceItem;
import com.galtenor.kxqp.task.store.StoreAuthUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.task.store.common.FailAndTryView;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.task.store.common.PriceItemClickListener;
import com.galtenor.kxqp.task.store.common.PriceItemHolder;
import com.galtenor.kxqp.task.store.common.PriceListAdapter;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.android.app.util.resource.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class DiamondMarketFragment extends LazyLoadFragment {
    private PriceListAdapter priceAdapter;

    private PullToRefreshView refreshView;
    private ListView listView;

    private View aliPayView;
    private View wechatPayView;

    private FailAndTryView failView;

    private DiamondMarketPresenter presenter;

    // 1 = Alipay, 2 = WeChat Pay
    protected static int payType = 1;
    private String visitId;
    /**
     * Zero-based index of the last requested page; loadNextPage pre-increments it and
     * showEmptyIfNeeded rolls it back while a page load is pending.
     */
    private int page = 0;
    /**
     * setData treats any page shorter than this as the last one.
     */
    private int pageSize = 10;
    /**
     * Every item loaded so far, across pages, in list order; list position p (after the header)
     * maps to index p - 1.
     */
    private List<PriceItem> priceItems = new ArrayList<>();
    private boolean hasMore = true;
    /**
     * True only while a next-page request is outstanding, so the scroll listener doesn't request
     * the same page twice.
     */
    private boolean loading = false;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set, or this throws; a missing key leaves visitId null, and that null
        // is passed to every price request.
        visitId = getArguments().getString("visit_id");
        int resLayoutId = ResourceUtil2.getLayoutId(getActivity(), "store_fragment_diamond_list");
        return inflater.inflate(resLayoutId, container, false);
    }

    @Override
    protected boolean loadData() {
        // Loading starts eagerly in onViewCreated, not through this hook.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before initViews, because the item holders made by the adapter
        // take it.
        presenter  = new DiamondMarketPresenter(this, getActivity());

        initViews(view);
        setListeners();
        // Offline, the fail view shows state 2 and nothing is requested.
        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            failView.setState(2);
        } else {
            refresh();
        }

        // onReceive checks the same package-based action. RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering results to this receiver.
        IntentFilter filter = new IntentFilter(getActivity().getPackageName() + ".action.payresult");
        ContextCompat.registerReceiver(getActivity(), payResultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initViews(View view) {
        View tipsView = ResourceHelper.getLayout(getActivity(), "store_diamond_tips");

        refreshView = (PullToRefreshView) ViewUtils.findView("refresh_view", view);
        listView = (ListView) ViewUtils.findView("list_view", view);
        // The header takes list position 0 and shifts every price item down by one; the click
        // handler depends on this.
        listView.addHeaderView(tipsView);

        aliPayView = ViewUtils.findView("rl_ali_pay", view);
        wechatPayView = ViewUtils.findView("rl_wechat_pay", view);

        priceAdapter = new PriceListAdapter(getActivity(), "store_diamond_list_item") {
            @Override
            public PriceItemHolder createHolder(Context context, View itemView) {
                return createViewHolder(context, itemView);
            }

            public DiamondItemHolder createViewHolder(Context context, View itemView) {
                return new DiamondItemHolder(context, itemView, presenter);
            }
        };
        listView.setAdapter(priceAdapter);
        // payType is static, so the highlight is restored from the method last chosen in any
        // instance.
        if (payType == 1) {
            selectAliPay();
        } else {
            selectWechatPay();
        }

        // setListeners uses failView, so initViews must run first.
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
        // loading stays false for page 0, so showEmptyIfNeeded never decrements the page below
        // zero.
        presenter.loadPriceList(visitId, page, pageSize);
    }

    private void setListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (hasMore && scrollState == SCROLL_STATE_IDLE) {
                    int lastPosition = view.getLastVisiblePosition();
                    // getCount includes the header. With 10 items the count is 11, so the next
                    // page loads once position 10 is the last visible row and the list is idle.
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
                // Subtract one for the header: tapping position 3 pays for priceItems[2].
                final PriceItem priceItem = priceItems.get(position - 1);
                if (!StoreAuthUtils.canPay(getActivity())) {
                    return;
                }
                // The current static payType chooses the payment method.
                presenter.pay(priceItem.id, payType);
            }
        });
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                    // Stops the spinner so the pull gesture doesn't leave it running when no
                    // request was sent.
                    stopRefreshing();
                } else {
                    refresh();
                }
            }
        });
        aliPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                selectAliPay();
            }
        });
        wechatPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                selectWechatPay();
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

        // Matches the registration in onViewCreated, so each view lifetime registers the receiver
        // once and unregisters it once.
        getActivity().unregisterReceiver(payResultReceiver);
    }

    private void selectWechatPay() {
        // Changing the static field affects later pay calls and the highlight in any later
        // instance.
        payType = 2;
        aliPayView.setBackgroundResource(ResourceHelper.getIdOfDrawable(getActivity(), "store_pay_unselect_bg"));
        wechatPayView.setBackgroundResource(ResourceHelper.getIdOfDrawable(getActivity(), "store_pay_selected_bg"));
    }

    private void selectAliPay() {
        payType = 1;
        aliPayView.setBackgroundResource(ResourceHelper.getIdOfDrawable(getActivity(), "store_pay_selected_bg"));
        wechatPayView.setBackgroundResource(ResourceHelper.getIdOfDrawable(getActivity(), "store_pay_unselect_bg"));
    }

    private void loadNextPage() {
        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
        } else {
            loading = true;
            // Pre-increment sends the next index: page 0 becomes a request for page 1.
            presenter.loadPriceList(visitId, ++page, pageSize);
        }
    }

    /**
     * Appends one page of results. It clears the pending flag and the spinner, shows state 1, and
     * switches to state 4 if nothing has been loaded at all.
     */
    public void setData(List<PriceItem> priceItems) {
        loading = false;
        stopRefreshing();
        failView.setState(1);
        this.priceItems.addAll(priceItems);
        if (this.priceItems.size() == 0) {
            failView.setState(4);
        }
        priceAdapter.setData(this.priceItems);
        // This checks the incoming page, not the total: 7 items with pageSize 10 end paging.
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

    /**
     * If a next-page load was pending, undoing the increment makes the next scroll retry the same
     * page; the empty state shows only when no items have loaded.
     */
    public void showEmptyIfNeeded() {
        if (loading && page > 0) {
            page--;
        }
        loading = false;
        if (priceItems.size() == 0) {
            failView.setState(2);
        }
    }

    // marks the first item whose amount exceeds the given price as recommended
    public void setRecommendPrice(String price) {
        try {
            // A non-numeric price, or any non-numeric item amount, ends in the catch block. If an
            // item amount fails, every tag has already been reset and the adapter isn't notified.
            int cost = Integer.valueOf(price);
            for (PriceItem priceItem : priceItems) {
                priceItem.recommendTag = "0";
            }
            for (PriceItem priceItem : priceItems) {
                // The comparison is strict and follows list order. For price "50" and amounts 30,
                // 60, 100, only the 60 item is tagged.
                if (Integer.valueOf(priceItem.num) > cost) {
                    priceItem.recommendTag = "1";
                    break;
                }
            }
            priceAdapter.notifyDataSetChanged();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.e("MarketFragment", "DiamondMarketFragment/setRecommendPrice:" + e.toString());
        }
    }

    // result: 0 success, -2 cancelled, anything else failed
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(context.getPackageName() + ".action.payresult")) {
                // A missing extra defaults to -1 and is reported as a failure.
                int result = intent.getIntExtra("result", -1);
                String prepayId = intent.getStringExtra("prepayId");
                Log.d("MarketFragment", String.format("DiamondMarketFragment/onReceive:thread(%s) prepayId(%s)", Thread.currentThread().getName(), prepayId));
                if (result == 0) {
                    ToastUtil.showToast(context, ResourceHelper.getString(context, "diamond_pay_success"));
                    // The success is rebroadcast locally under "action.store.cost.money" for
                    // in-app listeners.
                    Intent inform = new Intent("action.store.cost.money");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(inform);
                } else if (result == -2) {
                    ToastUtil.showToast(context, ResourceHelper.getString(context, "diamond_pay_cancel"));
                } else {
                    ToastUtil.showToast(context, ResourceHelper.getString(context, "diamond_pay_fail"));
                    Log.e("MarketFragment", "DiamondMarketFragment/onReceive:result:" + result);
                }
            }
        }
    };
}
