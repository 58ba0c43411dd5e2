/*
 * Drives the V2 game mall page. A pull-to-refresh layout sends refresh and load-more events to a
 * ContainerEngine, which renders page JSON through card renderers registered by type string; a
 * GameMallDataLoader fetches that JSON and calls back onResult. One HandlerThread, created in
 * setup, carries the loader and every background task posted here: pay channels, Google account
 * value and Riot account prices. Each task returns to the main thread through
 * ThreadPool.mainThread before it touches the view. A loading flag blocks overlapping page loads,
 * and a payListLoaded flag makes each refresh retry the pay list until one fetch succeeds.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment.v2;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.gs.bean.RiotAccountPriceBean;
import com.galtenor.kxqp.gs.data.PayParamExtraData;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.container.ContainerEngine;
import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout;
import com.galtenor.kxqp.gs.ui.game_mall.GameMallContract;
import com.galtenor.kxqp.gs.ui.game_mall.GameMallView;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item.AppItemRenderer;
import com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item.BannerRenderer;
import com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item.GainFreeVipItem;
import com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item.GameAccountRenderer;
import com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item.GameCurrencyRenderer;
import com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item.GameMallVipItem;
import com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item.RechargeHeaderRenderer;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.zhifu.PayPresenter;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.galtenor.kxqp.gs.zhifu.PaymentProvider;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.task.store.StoreRepository;
import com.galtenor.kxqp.task.store.XorCodec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 游戏商城V2 presenter.
 */
public class GameMallPresenter implements PullRefreshLayout.LoadMoreListener, PullRefreshLayout.RefreshListener, GameMallView, GameMallDataLoader.Callback {

    private static final java.lang.String TAG = "GameMallPresenter2";
    /**
     * Receives every view callback; the constructor assigns the fragment to it, and each
     * main-thread callback checks it for null before use.
     */
    GameMallContract.View2 view;

    /**
     * Gets this presenter as its listener on every refresh, and performs the deferred purchase in
     * refreshGameAccount.
     */
    private GameMallPurchaseHelper pageCallback;

    /** 刷新布局，设置下拉刷新监听器，设置刷新头部 */
    private PullRefreshLayout refreshLayout;
    /** 内容框，json组建的driver。根据组件json反射出相应页面 */
    private ContainerEngine itemContainer;
    /** 游戏商城的异步数据加载model */
    private GameMallDataLoader dataModel;
    private LaunchViewModel launchViewModel;
    private FragmentActivity activity;
    private Fragment fragment;
    /** 后台线程handler */
    private Handler handler;
    /**
     * Registered at the end of setupRefreshLayout and unregistered in release.
     */
    private GameMallRefreshListener refreshListener;
    /** 是否正在加载中 */
    private boolean loading;
    /** 支付列表是否已加载 */
    private boolean payListLoaded;

    /**
     * The activity is read from the fragment here and used at once by setupRefreshLayout for the
     * loader and the ViewModel, so the fragment must already be attached when the presenter is
     * built.
     */
    public GameMallPresenter(GameMallFragment2 fragment, GameMallPurchaseHelper pageCallback,
            PullRefreshLayout refreshLayout) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.view = fragment;
        this.pageCallback = pageCallback;
        setupRefreshLayout(refreshLayout);
    }

    /**
     * Setup refresh layout.
     *
     * @param refreshLayout Refresh layout.
     */
    private void setupRefreshLayout(PullRefreshLayout refreshLayout) {
        // A single looper thread serves the loader and every handler.post in this class, so
        // background tasks run one at a time in posting order.
        HandlerThread handlerThread = new HandlerThread("GameMallModel", 10);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // 初始化loader
        dataModel = new GameMallDataLoader(activity, handler);
        // 获取Viewmodel，然后初始化
        launchViewModel = ViewModelProviders.of(activity).get(LaunchViewModel.class);
        launchViewModel.init(activity);

        this.refreshLayout = refreshLayout;
        itemContainer = new ContainerEngine(this.fragment);
        // 设置刷新监听器
        this.refreshLayout.setOnLoadMoreListener(this);
        // Both pull-down refresh and load-more events come back to this presenter, through
        // onRefresh and onLoadMore.
        this.refreshLayout.setOnPullRefreshListener(this);
        itemContainer.setRefreshLayout(this.refreshLayout);

        // 注册相对应的 view，绑定数据的工作交由对应的渲染器，子view同理不用管。
        itemContainer.registerCard("benefit-purchase", GameMallVipItem.class);
        // The keys are the card type strings in the page JSON, and the renderers shown here return
        // the same string from getType, so a renamed key must be renamed in both places.
        itemContainer.registerCard("game-account", GameAccountRenderer.class);
        itemContainer.registerCard("rattle-tips", GainFreeVipItem.class);
        itemContainer.registerCard("app-item", AppItemRenderer.class);
        itemContainer.registerCard("recharge-header", RechargeHeaderRenderer.class);
        itemContainer.registerCard("banner", BannerRenderer.class);
        itemContainer.registerCard("game-currency", GameCurrencyRenderer.class);

        refreshListener = new GameMallRefreshListener(fragment, this);
        refreshListener.register();
    }

    @Override
    public void initData() {
        // The first load goes through the refresh path, so it also requests the pay list and is
        // subject to the loading guard.
        onRefresh();
    }

    /**
     * 下拉加载
     */
    @Override
    public void onLoadMore() {
        // Built synchronously on the calling thread and appended with addData, unlike onResult,
        // which replaces the whole page with setData.
        JSONObject object = dataModel.buildAppItems();
        itemContainer.addData(object);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Checked before the loading guard, so the pay list is requested even while a page load is
        // in flight; the flag turns true only after a non-empty fetch reaches the main thread, so
        // a failed fetch is retried on each refresh.
        if (!payListLoaded) {
            loadPayList();
        }
        // Drops overlapping refreshes; only onResult clears this flag.
        if (loading) {
            return;
        }
        loading = true;
        // 获取游戏商城首页的所有组件并更新界面
        dataModel.loadData(activity, this);
        pageCallback.setListener(this);
    }

    public void refreshGameAccount() {
        // Acts only while PayPresenter reports a pending login, and clears that flag even when no
        // card is found, so the deferred purchase is tried at most once per pending login.
        if (itemContainer != null && PayPresenter.isLoginPending()) {
            // Queries the container with type "game-account" and "2"; a null result skips the
            // purchase.
            JSONObject game_account = itemContainer.findItem("game-account", "2");
            if (game_account != null) {
                pageCallback.purchaseFromJson(game_account);
            }
            PayPresenter.setLoginPending(false);
        }
    }

    @Override
    public void onResult(JSONObject jsonObject) {
        // Clearing loading here reopens onRefresh, and setData replaces every component on the
        // page.
        loading = false;
        refreshLayout.animateHeaderReset();
        itemContainer.setData(jsonObject);
    }

    public void release() {
        if (refreshListener != null) {
            refreshListener.unregister();
        }
        // Quitting the looper discards queued tasks, and later handler.post calls return false
        // without running, so no loads can start after release.
        handler.getLooper().quit();
    }

    public void loadPayList() {
        LogUtil2.d(TAG, "run getSupportPayList");
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Runs on the background looper; the result is final so the main-thread callback
                // can capture it.
                final List<PaymentChannel> channels = PaymentProvider.fetchChannels(activity, 4);
                // A null list and an empty list both count as failure: a toast is shown and
                // payListLoaded stays false.
                if (channels == null || channels.isEmpty()) {
                    ToastUtil.showToast(activity, "支付方式获取失败，请刷新", Toast.LENGTH_SHORT);
                } else {
                    if (view != null) {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    payListLoaded = true;
                                    // 更新支付列表显示
                                    view.updatePayList(channels);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void loadGoogleAccount(PaymentChannel channel, PayParamExtraData reportBeans) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // 更新谷歌账户价值
                final GGAccBean bean = GSUtil.getGoogleAccountInfo(activity, null);
                if (view != null) {
                    ThreadPool.mainThread(new Runnable() {

                        @Override
                        public void run() {
                            if (bean != null) {
                                LogUtil2.d(TAG, "ggAccBean run: " + bean);
                                // Only a positive amount is saved, so zero or a negative value
                                // leaves the stored GOOGLE_ACCOUNT_VALUE unchanged; for example,
                                // money 25 stores the string "25".
                                if (bean.getMoney() > 0) {
                                    SharedPrefsHelper.open(activity, "sp_total_info").putString3("GOOGLE_ACCOUNT_VALUE", String.valueOf(bean.getMoney()));
                                }
                                if (view != null) {
                                    view.showGGAccountPay(bean, channel, reportBeans);
                                }
                            } else {
                                if (view != null) {
                                    // The view is still called, with a null bean, and a server
                                    // error toast follows.
                                    view.showGGAccountPay(null, channel, reportBeans);
                                    Toast.makeText(activity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the network post runs on the background thread. Decoding and parsing happen on the main
     * thread. If the post returns null, the view is answered with null on the main thread.
     */
    public void loadRiotAccount(PaymentChannel channel, PayParamExtraData reportBeans) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                String url = "https://api.gamestore.example/coupon/get-riot-set";
                // The request body is the RequestParams built from the activity, serialized with
                // toString.
                String jsonString = RequestParams.create(activity).toString();
                String response = NetUtils.postData(url, jsonString);
                if (response != null) {
                    ThreadPool.mainThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Decryption and Gson parsing both sit inside the try, so a
                                // failure in either answers the view with null.
                                String decryptPayload = XorCodec.decryptPayload(response);
                                Log.d(TAG, "run: response::" + decryptPayload);
                                ResponseData<RiotAccountPriceBean> data =
                                        new Gson().fromJson(decryptPayload, new TypeToken<ResponseData<RiotAccountPriceBean>>() {
                                        }.getType());
                                // If Gson returns null, for example on an empty payload, the view
                                // is not called at all, unlike the failure paths, which pass null.
                                if (view != null && data != null) view.showRiotAccountPay(data.data, channel, reportBeans);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "StoreRepository/buyAccount:" + e.toString());
                                if (view != null) view.showRiotAccountPay(null, channel, reportBeans);
                            }
                        }
                    });
                } else if (view != null) {
                    // A null response answers the view with null, but only if view was non-null
                    // when this was posted.
                    ThreadPool.mainThread(new Runnable() {

                        @Override
                        public void run() {
                            if (view != null) view.showRiotAccountPay(null, channel, reportBeans);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs synchronously and can block the calling thread for four seconds, with loading shown
     * before the check and hidden after it. It returns true only when StoreRepository.queryOrder
     * confirms the order.
     */
    public boolean checkStoreResult(final String orderNum, final int state) {
        showLoading();
        boolean isSucc = false;
        if (StoreRepository.queryOrder(orderNum)) isSucc = true;
        else {
            // Only states 4 and 7 trigger the delayed refresh, and any other state returns false
            // at once. Example: an unconfirmed order with state 7 waits 4000 ms, then, if the
            // activity is alive, reloads pay channels, posts initData and refreshes voucher info,
            // and still returns false.
            switch (state) {
                case 4:
                case 7:
                    try {
                        Thread.sleep(4000);
                        // Checked after the wait because the activity may have closed during those
                        // four seconds.
                        boolean alive = ActivityUtils.isActivityAlive(activity);
                        if (alive) {
                            // 刷新支付方式
                            loadPayList();
                            // 刷新首页数据
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted to the main thread because initData drives the
                                    // container and the refresh layout.
                                    initData();
                                }
                            });
                            // 刷新代金券个数
                            GSUtil.refreshVoucherInfo(activity);
                        }
                    } catch (Exception e) {
                        // Catches an interrupted sleep as well as failures from the refresh calls;
                        // the method then goes on to hideLoading and returns false.
                        LogUtil2.e(TAG, "run: " + e);
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
        hideLoading();
        return isSucc;
    }

    private void showLoading() {
        // Hands the view call to ThreadPool.mainThread, as the load methods do, so
        // checkStoreResult can call this from a worker thread.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.showLoading(activity.getResources().getString(R.string.loading));
                }
            }
        });
    }

    private void hideLoading() {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.hideLoading();
                }
            }
        });
    }
}
