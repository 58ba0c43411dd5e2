/*
 * Runs the store's discover tab: a vertical RecyclerView of category rows, many of which hold a
 * nested horizontal list of apps. Pages are loaded through a StorePresenter, and the results come
 * back in onDataLoaded. Before each load, requestPage sets firstPage, pageOffset and pageIndex,
 * and the loading flag stops refresh calls from stacking while a request is out. Download-state
 * broadcasts, progress broadcasts, the install broadcast, purchase records and the first-download
 * callback all find app cells by package name and redraw just those cells through
 * notifyItemChanged. A recommended-game module from an activity-scoped view model is inserted
 * before the "nationalGame" category, and everything registered in createView and initViews is
 * released again in onDestroyView.
 */
package com.galtenor.kxqp.gs.newappstore.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.community.helper.ShareDialog;
import com.galtenor.kxqp.community.listerner.RefreshListener;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.widgets.HomeAppCommentHotView;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.appstore.recommend.result.AppInfoResult;
import com.galtenor.kxqp.gs.callback3.RefreshCallback;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.gs.download.DisposableCallback;
import com.galtenor.kxqp.gs.download.ResultCallback;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.newappstore.Bean.SelectableBean;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.gs.newappstore.adapter.DiscoverAdapter;
import com.galtenor.kxqp.gs.newappstore.adapter.NewHorizontalItemAdapter;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.listener.ActionListener;
import com.galtenor.kxqp.gs.newappstore.listener.ItemClickHandler;
import com.galtenor.kxqp.gs.newappstore.mvp.contract.StoreDataCallback;
import com.galtenor.kxqp.gs.newappstore.mvp.contract.StorePresenter;
import com.galtenor.kxqp.gs.newappstore.presenter.LoadMoreDataSource;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.component.CardManager;
import com.galtenor.kxqp.gs.ui.gaccount.receive.ProgressLoadingHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.tencentpage.TenGameListViewModel;
import com.galtenor.kxqp.gs.ui.tencentpage.TencentRepository;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Implements the presenter's data callback (onDataLoaded), two refresh interfaces and the
 * hot-comment click listener, so the presenter, the adapter and the host all call back into this
 * one object.
 */
public class DiscoverFragment extends LazyLoadFragment implements RefreshListener, RefreshCallback, StoreDataCallback,
        HomeAppCommentHotView.OnCommentClickListener {
    /**
     * Built in onViewCreated from the finished adapter. Its dataSource receives exposure events
     * and comment clicks, and it gets the first look at activity results. It is null until
     * onViewCreated runs.
     */
    private ShareDialog scrollHelper;
    /**
     * Declared as UiCallback but assigned a ProgressLoadingHelper in initViews; refreshNoDataText
     * casts it back to that type to set the retry text.
     */
    private UiCallback giftDialogHelper;
    private View rootView;
    /**
     * Set in initCompliance at the end of initViews. onDataLoaded and onDestroyView dereference
     * it, so both assume the view has been created.
     */
    private SwitchConfig complianceHelper;
    //界面
    private RecyclerView recyclerView;
    private DiscoverAdapter discoverAdapter;
    /**
     * Created in createView. Every page request goes through its load method, and it is released
     * in onDestroyView.
     */
    private StorePresenter presenter;

    //监听
    private ActionListener headerListener;
    /**
     * Can be set before or after the view exists: setBannerListener forwards it to the adapter if
     * one is already built, and otherwise initViews forwards it.
     */
    private ItemClickHandler bannerListener;
    /**
     * Receives the payment call from the pay dialog. It is rebuilt on each createView and released
     * in onDestroyView.
     */
    public BannerListener orderHandler;

    //标志位
    private boolean firstPage = true;
    /**
     * Load offset passed to the presenter. It is reset to 0 on every first-page request and
     * advanced only by the load-more path (state 4). disExposure reports it plus one as the page
     * number.
     */
    private int pageOffset = 0;
    /**
     * Request counter passed to the presenter. Pull refresh (5) and full reload (3) add one to it,
     * but the initial load (0) and load-more (4) do not, so each refresh sends a higher value than
     * the one before.
     */
    private int pageIndex = 0;
    /**
     * Receives the install broadcast. initViews registers it on every createView and onDestroyView
     * unregisters it, so those two calls must stay paired.
     */
    private MyReceiver installReceiver = new MyReceiver();
    private SwipeRefreshLayout refreshLayout;
    private Context appContext;
    /**
     * Gates the reload in onRefresh2; while it is false, that method only scrolls to the top.
     */
    private boolean canPullRefresh = false;

    /**
     * Set to true just before each presenter.load and cleared at the start of onDataLoaded.
     * refresh and onRefresh2 skip their request while it is set, so those paths don't pile
     * requests onto one that is still running.
     */
    private boolean loading = false;

    //游戏接口
    private TenGameListViewModel gameListViewModel;
    /**
     * Once-only guard for inserting the recommended-game module into the live adapter data.
     * onDestroyView clears it so a rebuilt view can insert the module again.
     */
    private boolean bannerExposed = false;
    /**
     * Holds the latest module built from the recommended games. It is kept even when the adapter
     * has no data yet, so onDataLoaded can insert it into the first page when that page arrives.
     */
    StoreLayoutMap.CategoryModel pendingNationalGame;
    /**
     * Attached to the activity-scoped game list in observeRecommendData, with the view lifecycle
     * as its owner.
     */
    private Observer<List<AppInfo>> recommendObserver = new Observer<List<AppInfo>>() {
        @Override
        public void onChanged(List<AppInfo> appInfos) {
            handleAppList(appInfos);
        }

        // Reports the list, rebuilds the module, then inserts it into the adapter's current data.
        // After the first pass that inserts, it does nothing until the view is recreated.
        public void handleAppList(List<AppInfo> appInfos) {
            if (bannerExposed) {
                return;
            }
            // The report runs on every update that passes the guard, before any check that adapter
            // data exists.
            TencentRepository.getInstance().
                    reportAppList(appContext, "1", "201", "0", "1", appInfos);

            List<StoreLayoutMap.CategoryModel> list = discoverAdapter.getData();
            //将推荐游戏添加到发现页数据
            pendingNationalGame = TencentRepository.buildGameSelectModule(appContext, appInfos);

            // If the page hasn't loaded yet, the list is empty: nothing is inserted and
            // bannerExposed stays false. Insertion is then left to onDataLoaded through
            // pendingNationalGame.
            if (discoverAdapter != null && list != null && list.size() > 0) {
                int position = -1;

                // Only a first-page state inserts. After a load-more (state 4), firstPage is
                // false, so the update is ignored and the guard stays unset.
                if (firstPage) {
                    //插入到 nationalGame 分类之前
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).categoryId.equals("nationalGame")) {
                            position = i;
                            break;
                        }
                    }
                    // Example: category ids [banner, hot, nationalGame] give position 2, and the
                    // list becomes [banner, hot, module, nationalGame]. With no nationalGame
                    // category, nothing is added.
                    if (position != -1) {
                        list.add(position, pendingNationalGame);
                    }

                    discoverAdapter.notifyDataSetChanged();
                    // The guard is set even when no nationalGame category was found, so later
                    // updates on this view won't try again.
                    bannerExposed = true;
                }
            }
        }
    };

    /**
     * Registered through LocalBroadcastManager for two actions built from the app's package name:
     * state changes go to handleDownloadState and progress ticks go to updateDownloadProgress.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.d("DiscoverFragment", "onReceive()" + action);
            if (action.equals(context.getPackageName() + ".download.notify.state")) { // 状态
                handleDownloadState(context, intent);
            } else if ((context.getPackageName() + ".download.notify.progress").equals(action)) { // 进度
                updateDownloadProgress(intent);
            }
        }
    };

    /**
     * Brings each grid app's isBuy flag in line with the purchase records and redraws only the
     * cells whose flag actually changed. It covers only the rows that getUnbuiltAppInfos scans
     * (app_grid and smallsize_style_v3).
     */
    private Observer<List<AppBuyBean>> buyObserver = new Observer<List<AppBuyBean>>() {
        @Override
        public void onChanged(List<AppBuyBean> appBuyBeans) {
            Log.d("DiscoverFragment", String.format("onChanged /DiscoverFragment:thread(%s)",
                    Thread.currentThread().getName()));
            // A null or empty purchase list takes the else branch, which clears every flag that is
            // set.
            if (appBuyBeans != null && appBuyBeans.size() != 0) {
                if (discoverAdapter != null && discoverAdapter.getData() != null) {
                    List<AppInfoResult> appInfoResultList = getUnbuiltAppInfos();
                    if (appInfoResultList == null || appInfoResultList.size() == 0) {
                        return;
                    }
                    //放入map方便查找
                    Map<String, AppBuyBean> appBuyBeanMap = new HashMap<>();
                    AppBuyBean appBuyBean;
                    // The map is keyed by package name; if two records share a package, the later
                    // one overwrites the earlier.
                    for (int i = 0; i < appBuyBeans.size(); i++) {
                        appBuyBean = appBuyBeans.get(i);
                        appBuyBeanMap.put(appBuyBean.packageName, appBuyBean);
                        LogUtil2.d("DiscoverFragmentonChanged /DiscoverFragment 1 ", "appBuyBean:" + appBuyBean);
                    }
                    int isBuy;
                    GaltenorAppInfo galtenorAppInfo;
                    for (AppInfoResult appInfoResult : appInfoResultList) {
                        galtenorAppInfo = appInfoResult.getAppInfo();
                        if(galtenorAppInfo == null){
                            continue;
                        }
                        LogUtil2.d("DiscoverFragmentonChanged /DiscoverFragment 1 ", "galtenorAppInfo:" + galtenorAppInfo);
                        if (appBuyBeanMap.containsKey(galtenorAppInfo.getAppPackageName())) {//找到了说明已经购买
                            appBuyBean = appBuyBeanMap.get(galtenorAppInfo.getAppPackageName());
                            appBuyBean.initData();
                            LogUtil2.d("DiscoverFragmentonChanged /DiscoverFragment 2 ", "appBuyBean:" + appBuyBean);
                            // Example: a record for package p whose isBuy(appContext) returns true
                            // changes the cell's flag from 0 to 1 and redraws it at (position1,
                            // position2). If the flag was already 1, nothing is redrawn.
                            isBuy = appBuyBean.isBuy(appContext) ? 1 : 0;
                            LogUtil2.d("DiscoverFragmentonChanged /DiscoverFragment", "buy_flag:" + isBuy);
                            if (galtenorAppInfo.isBuy != isBuy) {
                                galtenorAppInfo.isBuy = isBuy;
                                LogUtil2.d("DiscoverFragmentonChanged /DiscoverFragment 2 ", "galtenorAppInfo:" + galtenorAppInfo);
                                notifyItemChanged(appInfoResult.getPosition1(), appInfoResult.getPosition2());
                            }
                        } else if (galtenorAppInfo.isBuy == 1) {//说明没有就要设置为0
                            LogUtil2.d("DiscoverFragmentonChanged /DiscoverFragment 3 ", "galtenorAppInfo:" + galtenorAppInfo);
                            galtenorAppInfo.isBuy = 0;
                            LogUtil2.d("DiscoverFragmentonChanged /DiscoverFragment  4 ", "galtenorAppInfo:" + galtenorAppInfo);
                            notifyItemChanged(appInfoResult.getPosition1(), appInfoResult.getPosition2());
                        }
                    }
                }
            } else {//未登陆或者没有购买记录清空所有
                if (discoverAdapter != null && discoverAdapter.getData() != null) {
                    List<AppInfoResult> appInfoResultList = getUnbuiltAppInfos();
                    if (appInfoResultList == null || appInfoResultList.size() == 0) {
                        return;
                    }
                    for (AppInfoResult appInfoResult : appInfoResultList) {
                        GaltenorAppInfo galtenorAppInfo = appInfoResult.getAppInfo();
                        if(galtenorAppInfo == null){
                            continue;
                        }
                        LogUtil2.d("DiscoverFragmentonChanged /DiscoverFragment null 1", "galtenorAppInfo:" + galtenorAppInfo);
                        if (galtenorAppInfo.isBuy == 1) {//说明没有就要设置为0
                            galtenorAppInfo.isBuy = 0;
                            LogUtil2.d("DiscoverFragmentonChanged /DiscoverFragment null 2", "galtenorAppInfo:" + galtenorAppInfo);
                            notifyItemChanged(appInfoResult.getPosition1(), appInfoResult.getPosition2());
                        }
                    }
                }
            }
        }
    };

    /**
     * 合规化提示
     */
    private SwitchConfig.SwitchChangeListener complianceListener = new SwitchConfig.SwitchChangeListener() {
        // Re-reads the switch whenever it changes, so the retry text always matches the current
        // setting.
        @Override
        public void onSwitchChanged() {
            refreshNoDataText();
        }
    };

    /**
     * 购买
     */
    private BannerListener.GoodsPayListener payListener = new BannerListener.GoodsPayListener() {
        // Turns the tapped app into a goods bean carrying its package, name and icon, then lets
        // the user pick a payment way in showPayDialog.
        @Override
        public void onPay(GaltenorAppInfo galtenorAppInfo) {
            AppGoodsBean appGoodsBean = new AppGoodsBean();
            appGoodsBean.pkg = galtenorAppInfo.getAppPackageName();
            appGoodsBean.appName = galtenorAppInfo.appName;
            appGoodsBean.icon = galtenorAppInfo.getAppIconPath();
            showPayDialog(appGoodsBean, galtenorAppInfo);
        }
    };

    /**
     * Handed to the adapter as its download callback. For every cell showing the reported package,
     * it copies the status across through refreshWaitingAppState, which skips apps whose global
     * record already has a status.
     */
    private ResultCallback<GaltenorAppInfo> firstDownloadCallback = new ResultCallback<GaltenorAppInfo>() {
        @Override
        public void onResult(GaltenorAppInfo appInfo) {
            Log.d("DiscoverFragment", String.format("FirstDownloadStartCallback/change enter:appInfo(%s)", appInfo));
            if (appInfo != null) {
                List<AppInfoResult> appInfoResultList = getAppInfosByPackage(appInfo.getAppPackageName());
                if (appInfoResultList == null || appInfoResultList.size() == 0) {
                    return;
                }
                for (AppInfoResult appInfoResult : appInfoResultList) {
                    LogUtil2.d("DiscoverFragmentupdateState", "galtenorAppInfoResult:" + appInfoResult);
                    refreshWaitingAppState(appInfoResult, appInfo);
                }
            }
        }
    };

    /**
     * Passed to the adapter so that subscriptions it creates are handed to this fragment through
     * addDisposable.
     */
    private DisposableCallback disposableListener = new DisposableCallback() {
        @Override
        public void onSubscribe(Disposable disposable) {
            addDisposable(disposable);
        }
    };

    /**
     * Wires up the list, the refresh layout, the loading overlay and the receivers. createView
     * calls it after appContext, orderHandler and presenter are set; gameListViewModel and
     * complianceHelper exist only after it returns.
     */
    protected void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The adapter starts with no data; rows arrive later through setItems in onDataLoaded.
        discoverAdapter = new DiscoverAdapter(appContext, null, this);
        discoverAdapter.setPageDes(mPageDes);
        discoverAdapter.setDisposables(mCompositeDisposable);
        discoverAdapter.setTrackerRxBus(mViewTrackerRxBus);
        discoverAdapter.setVisible(exposure);
        discoverAdapter.setPayListener(payListener);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(appContext,
                WrapLinearLayoutManager.VERTICAL, false));
        // Change animations are switched off right after this line, so the frequent per-item
        // updates from progress broadcasts redraw in place instead of cross-fading. The cast
        // assumes the default animator is still installed.
        recyclerView.setAdapter(discoverAdapter);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        discoverAdapter.setCommentHotListener(this);
        // Retry from the adapter's error row uses state 2, which matches no branch in requestPage.
        // The request therefore repeats with the current firstPage, pageOffset and pageIndex.
        discoverAdapter.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                requestPage(2);
            }
        });
        // Scoped to the activity, so other fragments of that activity share the same view model
        // instance. observeRecommendData depends on this field being set first.
        gameListViewModel = ViewModelProviders.of(getActivity()).get(TenGameListViewModel.class);
        // headerListener is read only here, so setHeaderListener must be called before the view is
        // created for the adapter to receive it.
        discoverAdapter.setActionListener(headerListener);
        if (bannerListener != null) {
            discoverAdapter.setClickHandler(bannerListener);
        }
        discoverAdapter.setDownloadHelper(disposableListener);
        discoverAdapter.setDownloadCallback(firstDownloadCallback);//添加下载回传接口

        //界面状态监听
        giftDialogHelper = new ProgressLoadingHelper(appContext);

        refreshLayout = rootView.findViewById(R.id.ptrv_refresh);
        refreshLayout.setColorSchemeColors(appContext.getResources().getColor(R.color.new_main_color));
        // Pull refresh checks the network first. When offline, it shows a toast and stops the
        // spinner instead of sending a request.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkStateUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), ResourceUtil2.getResString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                    stopRefresh();
                    return;
                }
                refreshData();
            }
        });
        refreshLayout.setEnabled(false); // 初始不允许下拉刷新

        View targetView = refreshLayout;
        giftDialogHelper.attachView((ViewGroup) targetView.getParent(), targetView);
        //附加额外的点击刷新的功能 更新ui且请求数据
        giftDialogHelper.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                LogUtil2.d("DiscoverFragment", "setOnErrorClickListener:");
                requestPage(2);
            }
        });

        // The action is prefixed with the app's package name, so only this app's install notices
        // match. onDestroyView unregisters the receiver from the same context.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(appContext.getPackageName() + VersionManager.ACTION_INSTALLING);
        appContext.registerReceiver(installReceiver, intentFilter);

        IntentFilter downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction(appContext.getPackageName() + ".download.notify.state");
        downloadIntentFilter.addAction(appContext.getPackageName() + ".download.notify.progress");
        // Download updates arrive through the local broadcast manager, so only broadcasts sent
        // inside this process reach downloadReceiver.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(downloadReceiver, downloadIntentFilter);

        // Must come after giftDialogHelper is created, because refreshNoDataText returns early
        // while that field is null.
        initCompliance();
    }

    /**
     * Hides the pull spinner; initViews must already have run.
     */
    public void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity serves as the context for the whole fragment, and showPayDialog later
        // casts it back to Activity.
        appContext = getActivity();
        orderHandler = new BannerListener(getActivity());
        // Observed with the view lifecycle, so purchase updates stop when the view is destroyed
        // and resume on the next createView.
        AppRepository.getInstance(appContext).observeAppBuys().observe(getViewLifecycleOwner(), buyObserver);

        presenter = createPresenter();
        rootView = inflater.inflate(R.layout.fragment_new_store_discover, container, false);
        initViews(rootView);
        // Has to run after initViews, which is where gameListViewModel is assigned.
        observeRecommendData();
        return rootView;
    }

    public void observeRecommendData() {
        gameListViewModel.getGameList().observe(getViewLifecycleOwner(), recommendObserver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here rather than in initViews because it needs the finished adapter. Until this
        // line, the comment-click methods and onActivityResult have no helper to call.
        scrollHelper = new ShareDialog(this, discoverAdapter);
        discoverAdapter.setExposureListener(scrollHelper.dataSource);
        // Sends the first request (state 0). Pull refresh is enabled only after that request is
        // sent, which undoes the disabled state set in initViews.
        requestPage(0);
        refreshLayout.setEnabled(true);
        // Starts fetching recommended games, which reach recommendObserver. That observer handles
        // either arrival order through pendingNationalGame.
        gameListViewModel.loadGameList(getContext());
    }

    /**
     * Overridable factory; the presenter receives this fragment as its data callback.
     */
    public StorePresenter createPresenter() {
        return new LoadMoreDataSource(appContext, this);
    }

    @Override
    public void onDataLoaded(SelectableBean<List<StoreLayoutMap.CategoryModel>> result) {
        loading = false;
        if (result.selected) {
            if (firstPage) {
                //发现页的成功回调
                stopRefresh();
                giftDialogHelper.onSuccess();
                //添加数据
                if (!ListUtil.isEmpty(result.value)) {
                    // The module is inserted into result.value in place, before setItems hands the
                    // list to the adapter, so the first page shows it without a second notify.
                    scrollHelper.setData(result.value);
                    //发现页成功回调添加全民游戏
                    if (pendingNationalGame != null) {
                        insertNationalGame(result, pendingNationalGame);
                    }
                    discoverAdapter.setItems(result.value);
                    discoverAdapter.finishLoad();
                } else {
                    // A first page that succeeds but is empty shows the error overlay, with either
                    // the compliance text or the no-content string depending on the switch.
                    giftDialogHelper.showError(complianceHelper.isComplianceNoticeEnabled()
                            ? ResourceUtil2.getResString(appContext, "compliance_content_notice_text") :
                            ResourceUtil2.getResString(appContext, "no_content"));
                }
            } else {
                // Later pages also go through setItems. An empty later page shows the adapter's
                // empty state rather than the overlay.
                if (!ListUtil.isEmpty(result.value)) {
                    discoverAdapter.setItems(result.value);
                    discoverAdapter.finishLoad();
                } else {
                    discoverAdapter.showEmptyState();
                }
            }
        } else {
            // A failed first page gets the full overlay, while a failed later page only marks the
            // adapter's load-more row as failed.
            if (firstPage) {
                stopRefresh();
                giftDialogHelper.showError(complianceHelper.isComplianceNoticeEnabled()
                        ? appContext.getString(R.string.compliance_content_notice_text)
                        : appContext.getString(R.string.recommend_nodata_try));
            } else {
                //错误界面展现
                discoverAdapter.showLoadError();
            }
        }
    }

    /**
     * 插入数据,缓存的添加请另外添加
     */
    public void insertNationalGame(SelectableBean<List<StoreLayoutMap.CategoryModel>> result, StoreLayoutMap.CategoryModel pendingNationalGame) {
        // Null or empty input returns with no change. Otherwise the module goes in front of the
        // first category whose id is nationalGame, and is not added at all if there is no such
        // category.
        if (result.value == null || result.value.size() == 0) {
            return;
        }
        int position = -1;
        //插入到 nationalGame 分类之前
        for (int i = 0; i < result.value.size(); i++) {
            if (result.value.get(i).categoryId.equals("nationalGame")) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            result.value.add(position, pendingNationalGame);
        }
    }

    /**
     * Sends state 3, which resets to the first page and adds one to pageIndex; onRefresh2 calls it
     * after turning on the spinner.
     */
    public void loadMore() {
        requestPage(3);
    }

    /**
     * Called by the pull-refresh listener once its network check passes; state 5 resets the fields
     * the same way state 3 does.
     */
    public void refreshData() {
        requestPage(5); // 下拉刷新
    }

    /**
     * Has no effect on this fragment's data.
     */
    @Override
    public void clear() {

    }

    @Override
    public void refresh() {
        // Load-more entry (state 4); it is ignored while a request is in flight.
        if (!loading) {
            requestPage(4);
        }
    }

    @Override
    protected boolean loadData() {
        // Does no loading here; the first request is sent from onViewCreated instead.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes every registration made in initViews and initCompliance, so the next createView
        // can register again without duplicates.
        appContext.unregisterReceiver(installReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(downloadReceiver);
        if (presenter != null) {
            presenter.release();
        }
        if (orderHandler != null) {
            orderHandler.release();
        }
        complianceHelper.removeSwitchListener(complianceListener);
        // The observer is removed explicitly, even though it was also tied to the view lifecycle.
        gameListViewModel.getGameList().removeObserver(recommendObserver);
        // Reset so a recreated view can insert the recommended-game module again.
        bannerExposed = false;
    }


    /**
     * 控制请求，默认初次请求0，其他的请根据需要添加到该方法
     */
    public void requestPage(int state) {
        // Worked sequence for a new fragment: state 0 sends (true, 0, 0), and a pull refresh (5)
        // then sends (true, 0, 1). A load-more (4) after that sends (false, 0, 1) while
        // hasMoreData() returns true, or (false, 1, 1) when it returns false. State 2, and any
        // other unlisted value, leaves all three fields unchanged.
        if (state == 5) {
            //下拉刷新
            firstPage = true;
            pageOffset = 0;
            pageIndex += 1;
        } else if (state == 0) {
            //请求数据，初次请求
            firstPage = true;
            pageOffset = 0;
        } else if (state == 3) {
            //全量刷新
            firstPage = true;
            pageOffset = 0;
            pageIndex += 1;
        } else if (state == 4) {
            //上拉就不需要重置Offset，只需要增加页数
            firstPage = false;
            if (discoverAdapter != null && !discoverAdapter.hasMoreData()) {
                pageOffset += 1;
            }
        }
        // Set before load so that, if the presenter calls onDataLoaded synchronously, the flag is
        // still cleared afterwards.
        loading = true;
        presenter.load(firstPage, pageOffset, pageIndex);
    }

    @Override
    public void onRefresh2() {

        // Three guards come first: a finished context, a request already running, or views not yet
        // created each turn this call into a no-op.
        Context context = getContext();
        if (ActivityUtils.isContextFinished(context)) {
            return;
        }
        if (loading) {
            return;
        }
        if (recyclerView == null || refreshLayout == null) {
            return;
        }

        // The scroll to the top happens whenever the guards pass, even when the reload below is
        // skipped.
        recyclerView.smoothScrollToPosition(0);

        if (canPullRefresh) {
            if (!NetworkStateUtils.isNetworkConnected(context)) {
                ToastUtil.showToast(context, getString(R.string.net_unusable));
                stopRefresh();
                return;
            }
            LogUtil2.d("DiscoverFragment", "pulll true 1");
            // The spinner is turned on by hand because no pull gesture started this path;
            // onDataLoaded stops it on a first-page result.
            refreshLayout.setRefreshing(true);
            loadMore();
        }
    }

    /**
     * Handles only the install action; a missing or empty package extra is ignored.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.d("DiscoverFragment", "onReceive()" + action);
            if (TextUtils.equals(action, context.getPackageName() + VersionManager.ACTION_INSTALLING)) {
                String pkg = intent.getStringExtra("installingPackageName");
                LogUtil2.d("DiscoverFragment", "pkg" + pkg);
                if (!StringUtils.isEmpty(pkg)) {
                    updateGpDownload(pkg);
                }
            }

        }
    }

    /**
     * 更新下载状态
     */
    private void handleDownloadState(Context context, Intent intent) {
        // The payload sits in a nested bundle under "bundle"; a missing bundle or package ends the
        // handling.
        Bundle data = intent.getBundleExtra("bundle");
        if (data == null) {
            return;
        }
        String pkg = data.getString("pkg");
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Bundle.getInt returns 0 when "state" is absent, which lands in the reset branch of
        // updateAppState.
        int state = data.getInt("state");
        List<AppInfoResult> appInfoResultList = getAppInfosByPackage(pkg);
        if (appInfoResultList == null || appInfoResultList.size() == 0) {
            return;
        }
        for (AppInfoResult appInfoResult : appInfoResultList) {
            LogUtil2.d("DiscoverFragmentupdateState", "galtenorAppInfoResult:" + appInfoResult);
            // Each matching cell is updated separately, so a package shown in several rows stays
            // in sync across all of them.
            updateAppState(appContext, pkg, state, appInfoResult);
        }
    }

    /**
     * 在网格类布局中查找包名匹配的应用及其位置
     */
    private List<AppInfoResult> getAppInfosByPackage(String pkg) {
        // Works in two passes. The first pass records the row index of every category whose style
        // is one of the four list styles; the second finds the first app with the package inside
        // each of those rows. Example: rows [banner, app_grid(x, y), video_list(y)] searched for y
        // give (1, 1) and (2, 0). With no adapter data, it returns an empty list.
        List<StoreLayoutMap.AppModel> oriAppList;
        List<AppInfoResult> appInfoResultList = new ArrayList<>();
        List<StoreLayoutMap.CategoryModel> categoryModelList;
        Map<Integer, StoreLayoutMap.CategoryModel> categoryModelMap = new HashMap<>();
        if (discoverAdapter != null && discoverAdapter.getData() != null) {
            categoryModelList = discoverAdapter.getData();
            ListIterator<StoreLayoutMap.CategoryModel> it = categoryModelList.listIterator();
            int position = -1;
            while (it.hasNext()) {
                position++;
                StoreLayoutMap.CategoryModel categoryModel = it.next();
                if (!StringUtils.isEmpty(categoryModel.styleType) && (categoryModel.styleType.equals("app_grid")
                        || categoryModel.styleType.equals("app_grid_new")
                        || categoryModel.styleType.equals("video_list")
                        || categoryModel.styleType.equals("smallsize_style_v3"))) {//找到了网格布局
                    LogUtil2.d("DiscoverFragmentgetAdapterGaltenorAppInfo", "position:" + position);
                    // The rows go into a HashMap, so they are visited in hash order and the
                    // results are not sorted by position.
                    categoryModelMap.put(position, categoryModel);
                }
            }
            if (categoryModelMap.size() > 0) {
                for (Map.Entry<Integer, StoreLayoutMap.CategoryModel> entry : categoryModelMap.entrySet()) {
                    StoreLayoutMap.CategoryModel categoryModel = entry.getValue();
                    int position1 = entry.getKey();
                    oriAppList = categoryModel.appList;
                    if (oriAppList != null && oriAppList.size() > 0) {
                        int position2 = -1;
                        Iterator<StoreLayoutMap.AppModel> oriIt = oriAppList.iterator();
                        while (oriIt.hasNext()) {
                            StoreLayoutMap.AppModel appModel = oriIt.next();
                            position2++;
                            if (appModel.pkg.equals(pkg)) {
                                AppInfoResult appInfoResult = new AppInfoResult();
                                appInfoResult.setPosition1(position1);
                                appInfoResult.setPosition2(position2);
                                appInfoResult.setAppInfo(appModel.mGaltenorAppInfo);
                                LogUtil2.d("DiscoverFragmentgetAdapterGaltenorAppInfo", "position1:" + position1 + " position2:" + position2);
                                appInfoResultList.add(appInfoResult);
                                // Stops at the first match in a row, so duplicates inside one row
                                // produce a single result.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return appInfoResultList;
    }

    /**
     * 更新Item
     */
    private void updateAppState(Context context, String pkg, int state, AppInfoResult appInfoResult) {
        LogUtil2.d("DiscoverFragmentupdateAppState", "position1" + appInfoResult.getPosition1() + " position2" + appInfoResult.getPosition2() + " pkg:" + pkg + " state:" + state);
        GaltenorAppInfo appGaltenorAppInfo = appInfoResult.getAppInfo();
        // The global record found by package supplies obb info, game type and path. These are
        // copied before the switch so that every branch sees them.
        GaltenorAppInfo appInfoWithoutConditions = InitialData.getInstance(appContext).findAppInfo(-1, 0, pkg);
        if (appInfoWithoutConditions != null && appGaltenorAppInfo != null) {
            appGaltenorAppInfo.copyObbInfoFrom(appInfoWithoutConditions);
            appGaltenorAppInfo.setGameType(appInfoWithoutConditions.getGameType());
            appGaltenorAppInfo.setPath(appInfoWithoutConditions.getPath());
        }
        // A cell with no app info, or a missing adapter, skips the state handling; the copy above
        // has already happened by then.
        if (appGaltenorAppInfo == null || discoverAdapter == null) {
            return;
        }
        LogUtil2.d("DiscoverFragment", "state:" + state + "pkg:" + pkg + " appInfo:" + appGaltenorAppInfo);
        switch (state) {
            // State 0 resets the cell unconditionally: status 0, game type "7", no download info
            // and zero progress, followed by a redraw.
            case 0: {
                appGaltenorAppInfo.setDownloadStatus(0);
                appGaltenorAppInfo.setGameType("7");
                appGaltenorAppInfo.downLoadInfo = null;
                appGaltenorAppInfo.setDownloadProgress(0);
                appGaltenorAppInfo.currnetPos = 0;
                LogUtil2.d("DiscoverFragment", "DownloadStatus:" + appGaltenorAppInfo.getDownloadStatus());
                notifyItemChanged(appInfoResult.getPosition1(), appInfoResult.getPosition2());
            }
            break;

            case 4: {
                // States 4 and 2 write and redraw only when the status differs, so repeated
                // broadcasts of the same state cause no redraw.
                if (appGaltenorAppInfo.getDownloadStatus() != 4) {
                    appGaltenorAppInfo.setDownloadStatus(4);
                    LogUtil2.d("DiscoverFragment", "DownloadStatus:" + appGaltenorAppInfo.getDownloadStatus());
                    notifyItemChanged(appInfoResult.getPosition1(), appInfoResult.getPosition2());
                }
            }
            break;
            case 2: {
                if (appGaltenorAppInfo.getDownloadStatus() != 2) {
                    appGaltenorAppInfo.setDownloadStatus(2);
                    LogUtil2.d("DiscoverFragment", "DownloadStatus:" + appGaltenorAppInfo.getDownloadStatus());
                    notifyItemChanged(appInfoResult.getPosition1(), appInfoResult.getPosition2());

                    // The start is recorded once per package, and only for packages that are
                    // already in the clicked list.
                    if (ResponseData.getClickDownloadPkg(context).contains(appGaltenorAppInfo.getAppPackageName())
                            && !ResponseData.getStartDownloadPkg(appContext).contains(appGaltenorAppInfo.getAppPackageName())) {
                        ResponseData.saveStartDownloadPkg(appContext, appGaltenorAppInfo.getAppPackageName(), true);
                    }
                }
            }
            break;

            case 5:
            case 8: {
                // For 5 and 8, progress and type are refreshed from the global record. The cell
                // becomes status 5 only when progress has reached 100 or the type is "5"; for
                // example, progress 60 with type "7" leaves the cell unchanged.
                if (appInfoWithoutConditions != null) {
                    appGaltenorAppInfo.setGameType(appInfoWithoutConditions.getGameType());
                    appGaltenorAppInfo.setDownloadProgress(appInfoWithoutConditions.getDownloadProgress());
                }
                if (appGaltenorAppInfo.getDownloadProgress() >= 100 || TextUtils.equals(appGaltenorAppInfo.getGameType(), "5")) {
                    appGaltenorAppInfo.setDownloadStatus(5);
                    LogUtil2.d("DiscoverFragment", "DownloadStatus:" + appGaltenorAppInfo.getDownloadStatus());
                    notifyItemChanged(appInfoResult.getPosition1(), appInfoResult.getPosition2());
                }
            }
            break;

            case 1: {
                // On 1, the cell is marked only when progress is at least 100 and no obb is
                // missing. Type "7" gets status 1, and any other type gets status 5.
                if (appInfoWithoutConditions != null) {
                    appGaltenorAppInfo.setGameType(appInfoWithoutConditions.getGameType());
                    appGaltenorAppInfo.setDownloadProgress(appInfoWithoutConditions.getDownloadProgress());
                }
                Log.d("DiscoverFragment", "onReceive: STATE_SUCCESS  " + appInfoWithoutConditions);
                if (appGaltenorAppInfo.getDownloadProgress() >= 100 && !appGaltenorAppInfo.loseObb()) {
                    if ("7".equals(appGaltenorAppInfo.getGameType())) {
                        appGaltenorAppInfo.setDownloadStatus(1);
                    } else {
                        appGaltenorAppInfo.setDownloadStatus(5);
                    }
                    LogUtil2.d("DiscoverFragment", "DownloadStatus:" + appGaltenorAppInfo.getDownloadStatus());
                    notifyItemChanged(appInfoResult.getPosition1(), appInfoResult.getPosition2());
                }
            }
            break;

            case 11:
            case 12:
            case 13: {
                // 11, 12 and 13 are stored as the status as they are; any other state falls to
                // default and is ignored.
                appGaltenorAppInfo.setDownloadStatus(state);
                LogUtil2.d("DiscoverFragment", "DownloadStatus:" + appGaltenorAppInfo.getDownloadStatus());
                notifyItemChanged(appInfoResult.getPosition1(), appInfoResult.getPosition2());
            }
            break;
            default:
                break;

        }
    }

    /**
     * 精准更新
     */
    private void notifyItemChanged(int position1, int position2) {
        // position1 is the outer row index, and position2 is the index of the item inside that
        // row's horizontal list.
        LogUtil2.d("DiscoverFragmentnotifyItemChangeToPosition", "position1:" + position1 + " position2:" + position2);
        WrapLinearLayoutManager layoutManager = ((WrapLinearLayoutManager) recyclerView.getLayoutManager());
        if (layoutManager != null) {
            LogUtil2.d("DiscoverFragmentnotifyItemChangeToPosition1", "position1:" + position1 + " position2:" + position2);
            // A non-null view means the outer row is currently laid out. Only then can the nested
            // list be reached and a single item rebound, which avoids rebinding the whole row on
            // every progress tick.
            View view = layoutManager.findViewByPosition(position1);
            if (view != null) {//view还存在（说明还在可视范围内）
                LogUtil2.d("DiscoverFragmentnotifyItemChangeToPosition2", "position1:" + position1 + " position2:" + position2);
                // The nested list is found by the id name "recycler_view" inside the row; a row
                // with no such list, or a list with no adapter, is skipped without any update.
                RecyclerView recyclerView = (RecyclerView) TextViewUtils.findView("recycler_view", view);
                if (recyclerView != null) {
                    LogUtil2.d("DiscoverFragmentnotifyItemChangeToPosition3", "position1:" + position1 + " position2:" + position2);
                    NewHorizontalItemAdapter adapter = ((NewHorizontalItemAdapter) recyclerView.getAdapter());
                    if (adapter != null) {
                        LogUtil2.d("DiscoverFragmentnotifyItemChangeToPosition4", "position1:" + position1 + " position2:" + position2);
                        adapter.update(position2);
                    }
                }
            } else {//view被回收
                // When the row isn't laid out, the outer adapter's update rebinds the whole row
                // instead.
                discoverAdapter.update(position1);
            }
        }
    }

    /**
     * The lookup runs on a pool thread, and only the list and view work comes back to the main
     * thread, because Android views must be touched there.
     */
    private void updateGpDownload(String pkg) {
        LogUtil2.d("DiscoverFragmentupdateGpDownload", "enter updateGpDownload:" + pkg);
        // 在子线程查询应用信息，结果回到主线程刷新
        ThreadPool.queue(new Runnable() {
            @Override
            public void run() {
                final GaltenorAppInfo appInfoWithoutConditions =
                        InitialData.getInstance(appContext).findAppInfo(-1, 0, pkg);
                // If the package has no global record, nothing happens; otherwise only its
                // download status is copied to each matching cell.
                if (appInfoWithoutConditions != null) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            List<AppInfoResult> appInfoResultList = getAppInfosByPackage(pkg);
                            if (appInfoResultList == null || appInfoResultList.size() <= 0) {
                                return;
                            }
                            for (AppInfoResult appInfoResult : appInfoResultList) {
                                LogUtil2.d("DiscoverFragmentupdateGpDownload", "galtenorAppInfoResult:" + appInfoResult);
                                // Cells with a negative position or no app info are skipped.
                                if (appInfoResult != null && appInfoResult.getPosition1() >= 0 && appInfoResult.getPosition2() >= 0
                                        && appInfoResult.getAppInfo() != null) {
                                    appInfoResult.getAppInfo().setDownloadStatus(appInfoWithoutConditions.getDownloadStatus());
                                    LogUtil2.d("DiscoverFragmentupdateGpDownload", "DownloadStatus :" + appInfoResult.getAppInfo().getDownloadStatus() +
                                            " position1:" + appInfoResult.getPosition1() + " position2:" + appInfoResult.getPosition2());
                                    notifyItemChanged(appInfoResult.getPosition1(), appInfoResult.getPosition2());
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新下载进度
     */
    private void updateDownloadProgress(Intent intent) {
        Bundle data = intent.getBundleExtra("bundle");
        if (data == null) {
            return;
        }
        String pkg = data.getString("pkg");
        if (StringUtils.isEmpty(pkg)) {
            return;
        }
        long nowSize = data.getLong("size"); // 总大小
        long currentPos = data.getLong("currnetPos"); // APK下载过的大小
        LogUtil2.i("DiscoverFragment", "s:" + nowSize + "pkg:" + pkg);
        // A zero total size returns early, which also keeps the division below from dividing by
        // zero.
        if (nowSize == 0) {
            return;
        }
        // Progress is a whole percentage: 25,000,000 downloaded of 100,000,000 bytes gives
        // (int)(2,500,000,000f / 100,000,000) = 25.
        int progress = (int) (currentPos * 100f / nowSize);
        LogUtil2.d("DiscoverFragment", String.format("updateProgress:package(%s) %d", pkg, progress));
        List<AppInfoResult> appInfoResultList = getAppInfosByPackage(pkg);
        if (appInfoResultList == null || appInfoResultList.size() == 0) {
            return;
        }
        for (AppInfoResult appInfoResult : appInfoResultList) {
            LogUtil2.d("DiscoverFragmentupdateProgress", "galtenorAppInfoResult:" + appInfoResult);
            GaltenorAppInfo appGaltenorAppInfo = appInfoResult.getAppInfo();
            if (appGaltenorAppInfo != null) {
                // Progress, total size and downloaded bytes are written to every matching cell,
                // and each cell is redrawn on its own.
                appGaltenorAppInfo.setDownloadProgress(progress);
                appGaltenorAppInfo.setAppSize(nowSize); // 总大小，字节 Byte
                appGaltenorAppInfo.currnetPos = currentPos; // APK下载过的大小，字节 Byte
                notifyItemChanged(appInfoResult.getPosition1(), appInfoResult.getPosition2());
            }
        }
    }

    /**
     * 查找网格布局中的所有应用
     */
    private List<AppInfoResult> getUnbuiltAppInfos() {
        // Lists every app in the app_grid and smallsize_style_v3 rows, with its row and item index
        // and no filtering; buyObserver uses it to sweep all purchase flags. Unlike
        // getAppInfosByPackage, it skips the app_grid_new and video_list styles. With no adapter
        // data, it returns an empty list.
        List<StoreLayoutMap.AppModel> oriAppList;
        List<AppInfoResult> appInfoResultList = new ArrayList<>();
        List<StoreLayoutMap.CategoryModel> categoryModelList;
        Map<Integer, StoreLayoutMap.CategoryModel> categoryModelMap = new HashMap<>();
        if (discoverAdapter != null && discoverAdapter.getData() != null) {
            categoryModelList = discoverAdapter.getData();
            ListIterator<StoreLayoutMap.CategoryModel> it = categoryModelList.listIterator();
            int position = -1;
            while (it.hasNext()) {
                position++;
                StoreLayoutMap.CategoryModel categoryModel = it.next();
                if (!StringUtils.isEmpty(categoryModel.styleType) && (categoryModel.styleType.equals("app_grid")
                        || categoryModel.styleType.equals("smallsize_style_v3"))) {//找到了网格布局
                    LogUtil2.d("DiscoverFragmentgetAdapterGaltenorAppInfo", "position:" + position);
                    categoryModelMap.put(position, categoryModel);
                }
            }
            if (categoryModelMap.size() > 0) {
                for (Map.Entry<Integer, StoreLayoutMap.CategoryModel> entry : categoryModelMap.entrySet()) {
                    StoreLayoutMap.CategoryModel categoryModel = entry.getValue();
                    int position1 = entry.getKey();
                    oriAppList = categoryModel.appList;
                    if (oriAppList != null && oriAppList.size() > 0) {
                        int position2 = -1;
                        Iterator<StoreLayoutMap.AppModel> oriIt = oriAppList.iterator();
                        while (oriIt.hasNext()) {
                            StoreLayoutMap.AppModel appModel = oriIt.next();
                            position2++;
                            AppInfoResult appInfoResult = new AppInfoResult();
                            appInfoResult.setPosition1(position1);
                            appInfoResult.setPosition2(position2);
                            appInfoResult.setAppInfo(appModel.mGaltenorAppInfo);
                            LogUtil2.d("DiscoverFragmentgetAdapterGaltenorAppInfo", "position1:" + position1 + " position2:" + position2);
                            appInfoResultList.add(appInfoResult);
                        }
                    }
                }
            }
        }
        return appInfoResultList;
    }

    /**
     * 展示支付弹窗
     */
    private void showPayDialog(AppGoodsBean appGoodsBean, GaltenorAppInfo appInfo) {
        // appContext is the host activity (set in createView); both this cast and the anchor
        // lookup below depend on that.
        PayWayPopup pop = new PayWayPopup((Activity) appContext, appInfo);
        pop.setListener(new PayWayPopup.PayWaySelectListener() {
            @Override
            public void onPayWaySelected(View view, int pos) {
                // Choice 1 pays straight away. Choice 2 first checks that a specific app package
                // is installed, and shows a toast instead of paying if it isn't. Both paying
                // choices set goods type 6, and any other choice does nothing.
                if (pos == 1) {
                    appGoodsBean.setPayMethod(1);
                    appGoodsBean.setGoodsType(6);
                    orderHandler.pay(appGoodsBean);
                } else if (pos == 2) {
                    if (GSUtil.isPackageInstalled(appContext, "com.tencent.mm")) {
                        appGoodsBean.setPayMethod(2);
                        appGoodsBean.setGoodsType(6);
                        orderHandler.pay(appGoodsBean);
                    } else {
                        String info = ResourceUtil2.getResString(appContext, "share_sdk_not_install_wechat");
                        ToastUtil.showToast(appContext, info);
                    }
                }
            }
        });
        pop.show(((Activity) appContext).findViewById(android.R.id.content));
    }

    /**
     * 合规
     */
    private void initCompliance() {
        // Registers complianceListener and sets the retry text once, so the text matches the
        // switch before any change arrives.
        complianceHelper = SwitchConfig.getInstance(appContext);
        complianceHelper.addSwitchListener(complianceListener);
        refreshNoDataText();
    }

    private void refreshNoDataText() {
        // Returns early while the overlay or the context is missing, which is the case before
        // initViews has created the overlay.
        if (giftDialogHelper == null || appContext == null) {
            return;
        }
        ProgressLoadingHelper loadingHelper = (ProgressLoadingHelper) giftDialogHelper;
        loadingHelper.setRetryText(complianceHelper.isComplianceNoticeEnabled()
                ? appContext.getString(R.string.compliance_content_notice_text)
                : appContext.getString(R.string.recommend_nodata_try));
    }

    /**
     * Reports the ids of the first banner-style row only, since the loop breaks after it, and
     * skips empty ids. With no banner row, an empty list is still reported.
     */
    public void uploadBannerExposure() {
        if (discoverAdapter == null || discoverAdapter.getData() == null) {
            return;
        }
        List<StoreLayoutMap.CategoryModel> categoryModelList = discoverAdapter.getData();
        List<String> reportExposure = new ArrayList<>();
        List<StoreLayoutMap.AppModel> bannerAppList = new ArrayList<>();
        for (StoreLayoutMap.CategoryModel categoryModel : categoryModelList) {
            if (!StringUtils.isEmpty(categoryModel.styleType) && (categoryModel.styleType.equals("banner")
                    || categoryModel.styleType.equals("banner_style_v2")) && categoryModel.appList != null) {
                LogUtil2.d("DiscoverFragment", "uploadBannerExposure list:" + categoryModel.appList);
                bannerAppList.addAll(categoryModel.appList);
                break;
            }
        }
        for (StoreLayoutMap.AppModel appModel : bannerAppList) {
            if (!StringUtils.isEmpty(appModel.id)) {
                reportExposure.add(appModel.id);
            }
        }
        StatisticsManager2.getInstance().reportExposure(appContext, null, "exposure", reportExposure);
    }

    /**
     * Only stores the listener; the adapter reads it in initViews.
     */
    public void setHeaderListener(ActionListener headerListener) {
        this.headerListener = headerListener;
    }

    public void setBannerListener(ItemClickHandler bannerListener) {
        this.bannerListener = bannerListener;
        if (discoverAdapter != null) {
            discoverAdapter.setClickHandler(bannerListener);
        }
    }

    /**
     * 更新缺失Obb的app状态
     */
    private void refreshWaitingAppState(AppInfoResult appInfoResult, GaltenorAppInfo appInfoChange) {
        LogUtil2.d("DiscoverFragmentupdateAppStateWait", "position1" + appInfoResult.getPosition1() + " position2" + appInfoResult.getPosition2() + " appInfoChange:" + appInfoChange);
        GaltenorAppInfo appGaltenorAppInfo = appInfoResult.getAppInfo();
        // If the global record already has a non-zero status, the callback's status is ignored; a
        // missing record lets the update through.
        GaltenorAppInfo appInfoWithoutConditions = InitialData.getInstance(appContext).findAppInfo(-1, 0, appInfoChange.getAppPackageName());
        if (appInfoWithoutConditions != null && appInfoWithoutConditions.downloadStatus != 0) {//说明app已经处理过，可能已经安装或下载
            return;
        }
        if (appGaltenorAppInfo != null && discoverAdapter != null) {
            appGaltenorAppInfo.setDownloadStatus(appInfoChange.getDownloadStatus());
            notifyItemChanged(appInfoResult.getPosition1(), appInfoResult.getPosition2());
        }
    }


    @Override
    public void disExposure() {
        super.disExposure();

        // The adapter gets the updated exposure flag first. A browse event is then reported only
        // if elapsed time is at least 250, with pageOffset + 1 as the page number (offset 0
        // reports "1").
        if (discoverAdapter != null) {
            LogUtil2.d("DiscoverFragment", "disExposure exposure:" + exposure);
            discoverAdapter.setVisible(exposure);
        }
        if (mPageBrowseHandle.elapsedTime < 250) {
            return;
        }
        BiEventBrowsePage biEventBrowsePage = new BiEventBrowsePage();
        biEventBrowsePage.current_page = "商店页发现页";
        biEventBrowsePage.pageview_page = String.valueOf(pageOffset + 1);
        biEventBrowsePage.pageview_duration = "" + DurationUtil.format(mPageBrowseHandle.elapsedTime);
        BiUploadHelper.getInstance().reportBrowsePage(biEventBrowsePage);
    }

    @Override
    public void exposure() {
        super.exposure();
        if (discoverAdapter != null) {
            LogUtil2.d("DiscoverFragment", "exposure exposure:" + exposure);
            discoverAdapter.setVisible(exposure);
        }
        // Each exposure reports a page-open event tagged with mPageDes.
        BiUploadHelper.getInstance().reportPageOpenFromDes(mPageDes);
    }

    // Taps on the hot comment rows go to scrollHelper, which also takes the comment detail's result.
    @Override
    public void onAppInfoClick(AppComment comment) {
        scrollHelper.dataSource.onAppInfoClick(comment);
    }

    @Override
    public void onContentClick(AppComment comment) {
        scrollHelper.dataSource.onContentClick(comment);
    }

    @Override
    public void onUserClick(AppComment comment) {
        scrollHelper.dataSource.onUserClick(comment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // scrollHelper gets the first chance at the result; if it returns true, the result is
        // consumed and super is not called. Before onViewCreated the helper is null, so everything
        // goes to super.
        if (scrollHelper != null && scrollHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exposes the base class's component manager to callers outside the fragment.
     */
    public CardManager getComponentManager() {
        return mComponentMgr;
    }
}
