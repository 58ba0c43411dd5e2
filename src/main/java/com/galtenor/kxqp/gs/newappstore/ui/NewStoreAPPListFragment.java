/*
 * Shows a paged, pull-to-refresh list of store apps for one category and keeps each row in step
 * with download, install, purchase and subscription changes. Pages are requested through
 * NewStoreAppListPresenter and handed back through setData. setData fills NewStoreAppListAdapter
 * and rebuilds positionMap, which maps each package name to its row. Broadcast receivers, an RxBus
 * subscription, the purchase-list observer and adapter callbacks all use positionMap to patch a
 * single row and refresh it with adapter.update. The code relies on lifecycle order: createView
 * sets context, the presenter and the arguments, onViewCreated builds views and registers the
 * install receiver, onResume and onPause pair the local progress receiver, and onDestroyView
 * releases the rest. The fragment also runs the pay-method popup, the third-party link dialog, the
 * storage permission request and the result of the account activity.
 */
package com.galtenor.kxqp.gs.newappstore.ui;

import android.app.Activity;
import com.galtenor.kxqp.bitmap.ui.intercept.SubscribeInterceptor;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.download.DownloadDisposableCallback;
import com.galtenor.kxqp.gs.download.DownloadStartCallback;
import com.galtenor.kxqp.gs.download.ThirdLinkCallback;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.newappstore.adapter.NewStoreAppListAdapter;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.presenter.NewStoreAppListPresenter;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gaccount.receive.GoogleAccountLoginUploadHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.ChannelUtil;
import com.galtenor.kxqp.gs.util.ComplianceManager;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PermissionUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.repository.RecommendRepository;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.ui.InitialData;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.util.ThirdLinkJumper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Fields used here but not declared here, such as mCompositeDisposable, mViewTrackerRxBus,
 * exposure and mPageDes, are inherited, and loadData is the lazy-load hook the base class drives.
 */
public class NewStoreAPPListFragment extends LazyLoadFragment implements View.OnClickListener {

    private String categoryId;
    private String categorySubId;
    protected SwipeRefreshLayout refreshLayout;
    protected NewStoreAppListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private View tryView;
    private Context context;
    private NewStoreAppListPresenter dataLoader;
    public boolean exposed = false;

    /**
     * Maps each package name to its row index in adapter.appInfos. Broadcasts and callbacks use it
     * to find the row to update, so it has to be rebuilt whenever the list changes and cleared on
     * refresh.
     */
    private Map<String, Integer> positionMap = new HashMap<>();
    /**
     * Cleared to true on every refresh and set false only when a page comes back short or an
     * appended page comes back empty with success; while false, scrolling to the end no longer
     * requests pages.
     */
    private boolean hasMore = true;
    /**
     * Counts pages already received; setData bumps it so the next loadPage asks for the following
     * page, and refreshData resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Used both as the request size and as the threshold that decides whether a first page was the
     * last one.
     */
    private int pageSize = 20;
    /**
     * When this is 3, loadData, pull-to-refresh and the retry view skip their network check;
     * loadMore checks the network for every value.
     */
    int urlType = 0;

    /**
     * Set before a scroll-triggered page request and cleared at the end of setData, so an idle
     * scroll at the list end cannot start a second request while one is pending.
     */
    private boolean loading = false;
    private String pageName = "mainPage";
    private int sourceType = 0;
    private TextView promptTextView;

    /**
     * Registered in setupListeners for two actions, but it returns early on the app-change action
     * and only acts on the install-state action, and only once the adapter holds a list.
     */
    private BroadcastReceiver downloadChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Log.d("NewStoreAPPListFragment", "NewStoreAPPListFragment/onReceive:" + action);
            if ((context.getPackageName() + ".download.app.change").equals(action)) {
                return;
            }

            if (adapter != null && adapter.appInfos != null) {
                if (TextUtils.equals(action, context.getPackageName() + VersionManager.INSTALL_STATE_ACTION)) {
                    handleAppChange(intent);
                }
            }
        }
    };
    private View rootView;
    /**
     * Registered through LocalBroadcastManager only between onResume and onPause, so progress and
     * state updates that arrive while the fragment is paused are not applied to rows.
     */
    protected BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ((context.getPackageName() + ".download.notify.progress").equals(action)) {
                LogUtil.d("NewStoreAPPListFragment", "progress receiver");
                updateProgress(intent);
            } else if ((context.getPackageName() + ".download.notify.state").equals(action)) {//状态变化
                handleDownloadState(context, intent);
            }
        }
    };
    private String marker;
    /**
     * Only message 1 is handled, and onActivityResult posts it 200 ms after an account result
     * comes back OK.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                GoogleAccountHelper.switchRegionAsync(context, "NewStoreAPPListFragment");
            }
        }
    };

    private boolean isSecondActivity;
    String promptText;

    /**
     * 购买状态观察者
     */
    private Observer<List<AppBuyBean>> buyStateObserver = new Observer<List<AppBuyBean>>() {

        @Override
        public void onChanged(List<AppBuyBean> appBuyBeans) {
            Log.d("NewStoreAPPListFragment", String.format("onChanged NewStoreAPPListFragment/onChanged:thread(%s)", Thread.currentThread().getName()));
            // An empty or null purchase list clears the bought flag on every row that still has
            // it, and refreshes only those rows.
            if (appBuyBeans == null || appBuyBeans.size() == 0) {
                if (adapter != null && adapter.appInfos != null && adapter.appInfos.size() > 0) {
                    for (int i = 0; i < adapter.appInfos.size(); i++) {
                        GaltenorAppInfo galtenorAppInfo = adapter.appInfos.get(i);
                        if (galtenorAppInfo.isBuy == 1) {
                            galtenorAppInfo.isBuy = 0;
                            adapter.update(i);
                        }
                    }
                }
                return;
            }
            if (adapter != null && adapter.appInfos != null && adapter.appInfos.size() > 0) {
                // When several entries share a package name, the last one in the list wins in this
                // map.
                Map<String, AppBuyBean> buyBeanMap = new HashMap<>();
                //整理下appList的数据结构
                for (int i = 0; i < appBuyBeans.size(); i++) {
                    AppBuyBean appBuyBean = appBuyBeans.get(i);
                    buyBeanMap.put(appBuyBean.packageName, appBuyBean);
                }
                //找到更新的位置
                for (int i = 0; i < adapter.appInfos.size(); i++) {
                    GaltenorAppInfo galtenorAppInfo = adapter.appInfos.get(i);
                    LogUtil.d("NewStoreAPPListFragmentonchange", "galtenorAppInfo:" + galtenorAppInfo);
                    if (buyBeanMap.containsKey(galtenorAppInfo.getAppPackageName())) {
                        AppBuyBean appBuyBean = buyBeanMap.get(galtenorAppInfo.getAppPackageName());
                        appBuyBean.initData();
                        // Rows are refreshed only when the computed flag differs, so repeated
                        // emissions of the same list cause no redraws.
                        int isBuy = appBuyBean.isBuy(context) ? 1 : 0;
                        if (galtenorAppInfo.isBuy == isBuy) {
                            continue;
                        }
                        //2. 修改数据
                        galtenorAppInfo.isBuy = isBuy;
                        //3. 更新itemview
                        adapter.update(i);
                    } else {
                        // Rows whose package is missing from a non-empty list lose their bought
                        // flag in the same way as with an empty list.
                        if (galtenorAppInfo.isBuy == 1) {
                            galtenorAppInfo.isBuy = 0;
                            adapter.update(i);
                        }
                    }
                }
            }
        }
    };

    public BannerListener goodsPayManager;

    /**
     * Builds the goods bean from the clicked row's package, name and icon, and passes the row
     * along so the popup can show it.
     */
    private BannerListener.GoodsPayListener goodsClickCallback = new BannerListener.GoodsPayListener() {
        @Override
        public void onPay(GaltenorAppInfo galtenorAppInfo) {
            AppGoodsBean appGoodsBean = new AppGoodsBean();
            appGoodsBean.pkg = galtenorAppInfo.getAppPackageName();
            appGoodsBean.appName = galtenorAppInfo.appName;
            appGoodsBean.icon = galtenorAppInfo.getAppIconPath();
            showPayDialog(appGoodsBean, galtenorAppInfo);
        }
    };

    private ComplianceManager complianceManager;

    /**
     * 合规
     */
    private ComplianceManager.ConnectionListener complianceCallback = new ComplianceManager.ConnectionListener() {
        @Override
        public void onChanged() {
            updateNoticeText();
        }
    };

    private ThirdLinkDialog thirdLinkDialog;

    /**
     * The dialog is kept in a field so thirdLinkClickListener can dismiss it when an entry is
     * chosen.
     */
    private ThirdLinkCallback thirdLinkCallback = new ThirdLinkCallback<List<ThirdLink>>() {
        @Override
        public void onResult(List<ThirdLink> thirdLinks) {
            thirdLinkDialog = new ThirdLinkDialog(context,
                    thirdLinks, thirdLinkClickListener);
            //底框处理
            thirdLinkDialog.setOnDismissListener(dialog -> thirdLinkDialog = null);
            thirdLinkDialog.show();
        }
    };

    /**
     * The adapter triggers this; the permission request runs only after the user confirms the
     * explanation dialog.
     */
    private final PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {
        @Override
        public void onRequestPermission(boolean fromSchema) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // onRequestPermissionsResult in this class only acts on request code 0, so the
                    // schema case takes code 1.
                    int requestCode = fromSchema ? 1 : 0;
                    NewStoreAPPListFragment.this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                }
            };
            PermissionUtil.showPermissionDialog(context, runnable, fromSchema);
        }
    };

    private ItemClickListener thirdLinkClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, final Object data, final int position) {
            LogUtil.d("NewStoreAPPListFragment", "setThirdLinkView onClick position:" + position
                    + " data != null :" + (data != null));
            if (data != null) {
                LogUtil.d("NewStoreAPPListFragment", "setThirdLinkView onClick position:" + position
                        + " data instanceof ThirdLink :" + (data instanceof ThirdLink));
            }
            boolean antiAddictionOn = SharedPrefsHelper.getInstance(context, "sp_config")
                    .getBoolean("sp_key_anti_addiction_system_switch", false);
            // User info is refreshed before the dialog closes and before the jump runs.
            UserInfoHelper.getInstance().updateUserInfo(context);
            if (thirdLinkDialog != null) {
                //关闭底框
                thirdLinkDialog.dismiss();
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (data != null && data instanceof ThirdLink) {
                        ThirdLink thirdLink = (ThirdLink) data;
                        LogUtil.d("NewStoreAPPListFragment",
                                "setThirdLinkView onClick position:" + position
                                        + " thirdLink:" + thirdLink);
                        // The URL and the package name are checked separately, so a link can open
                        // without a report, or report without opening anything.
                        if (!StringUtils.isEmpty(thirdLink.url)) {
                            ThirdLinkJumper.openThirdLink(thirdLink, context, "NewStoreAPPListFragment");
                        }
                        if (!TextUtils.isEmpty(thirdLink.pkgName)) {
                            // Rank is reported as one-based, so the first entry (position 0) goes
                            // out as 1; the category variant is used whenever the fragment
                            // received a non-empty category string.
                            if (TextUtils.isEmpty(categoryString)) {
                                StatisticsManager2.getInstance().reportClick(context, thirdLink.pkgName, thirdLink.sourceFromMarket,
                                        null, position + 1,
                                        6);
                            } else {
                                StatisticsManager2.getInstance().reportClickWithCategory(context, thirdLink.pkgName, thirdLink.sourceFromMarket,
                                        null, position + 1,
                                        6, categoryString);
                            }
                        }
                    }
                }
            };
            // On non-GP channels with a network connection, and with time error tips not disabled,
            // the click is routed through TimeErrorInterceptor. Every other case opens the link
            // directly.
            if (!ChannelUtil.isGpChannel(context)) {
                boolean disableTimeErrorTips = SharedPrefsHelper.getInstance(context, "global_config")
                        .getBoolean("sp_disable_time_error_not_notice", false);
                if (NetworkStateUtils.isNetworkConnected(context) && !disableTimeErrorTips) {
                    new TimeErrorInterceptor(context, runnable).run();
                    return;
                }
            }
            runnable.run();
        }
    };
    /**
     * Passes download subscriptions from the adapter into the fragment's inherited disposable set.
     */
    private DownloadDisposableCallback disposableCallback = new DownloadDisposableCallback() {
        @Override
        public void onDisposable(Disposable disposable) {
            addDisposable(disposable);
        }
    };

    /**
     * Rows not found in positionMap are ignored, so a start for a package outside this list
     * changes nothing.
     */
    private DownloadStartCallback<GaltenorAppInfo> downloadStartCallback = new DownloadStartCallback<GaltenorAppInfo>() {
        @Override
        public void onDownloadStart(GaltenorAppInfo downloadItem) {
            Log.d("NewStoreAPPListFragment", String.format("FirstDownloadStartCallback/change enter:appInfo(%s)", downloadItem));

            if (downloadItem != null) {
                Integer position = positionMap.get(downloadItem.getAppPackageName());
                // 根据包名找position
                if (position == null) {
                    return;
                }
                if (adapter != null && adapter.appInfos != null) {
                    GaltenorAppInfo model = adapter.appInfos.get(position);
                    updateAppState(model, downloadItem, position);
                }

            }
        }
    };
    /**
     * Set in createView and read by reportPageDuration when the view is destroyed.
     */
    private long createTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribed here, again in onViewCreated when a recreated view finds it disposed, and
        // disposed in onDestroyView.
        subscribeEvents();
    }

    private Disposable rxSubscription;
    private String categoryString;

    /**
     * Each SubscribeEvent carries an app whose subscribe state is copied onto the row with the
     * same package; events are dropped while positionMap is empty, and also when the package has
     * no row.
     */
    private void subscribeEvents() {
        rxSubscription = RxBus.getInstance().toObservable(SubscribeInterceptor.SubscribeEvent.class)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        a((SubscribeInterceptor.SubscribeEvent) o);
                    }

                    public void a(SubscribeInterceptor.SubscribeEvent event) {
                        GaltenorAppInfo appInfo = event.getAppInfo();
                        if (positionMap != null && positionMap.size() > 0) {
                            Integer position = positionMap.get(appInfo.appPackageName);
                            if (position != null) {
                                // getItem may return null for a stale position, and then no row is
                                // touched.
                                GaltenorAppInfo old = adapter.getItem(position);
                                if (old != null) {
                                    old.setSubscribeState(appInfo.subscribeState);
                                    adapter.notifyItemChanged(position);
                                }
                            }
                        }
                    }
                });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Offline (unless urlType is 3) it only shows the retry view and sends no request; it returns
     * false in both branches.
     */
    @Override
    protected boolean loadData() {
        if (!NetworkStateUtils.isNetworkConnected(getActivity()) && urlType != 3) {
            emptyView.setVisibility(View.GONE);
            tryView.setVisibility(View.VISIBLE);
        } else {
            refreshData();
        }
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context has to be set first, because createDataLoader, getLayoutId, BannerListener and
        // bindComplianceManager all read it.
        context = getActivity();
        dataLoader = createDataLoader();
        rootView = inflater.inflate(this.getLayoutId(), container, false);
        goodsPayManager = new BannerListener(this.context);
        createTime = System.currentTimeMillis();
        // The observer is bound with the fragment as lifecycle owner, so purchase-list changes
        // reach buyStateObserver only while the fragment's lifecycle allows.
        AppRepository.getInstance(context).getAppBuyList().observe(this, buyStateObserver);
        initArguments();
        return rootView;
    }

    /**
     * getArguments must be non-null here; source_from replaces the default page name only when it
     * is non-empty, and category_string defaults to an empty string.
     */
    protected void initArguments() {
        Bundle bundle = getArguments();
        categoryId = bundle.getString("category_id");
        categorySubId = bundle.getString("category_sub_id");
        urlType = bundle.getInt("url_type", 0);
        LogUtil.d("NewStoreAPPListFragment", "mCategoryId:" + categoryId
                + " mSubId:" + categorySubId + "  url_type " + urlType);
        isSecondActivity = bundle.getBoolean("isSecondActivity", false);
        sourceType = bundle.getInt("source_type", 0);
        String tempPageName = bundle.getString("source_from");
        if (!TextUtils.isEmpty(tempPageName)) {
            pageName = tempPageName;
        }
        categoryString = bundle.getString("category_string", "");
        // The views do not exist yet at this point, so the first updateNoticeText call does
        // nothing; the empty text gets set later by setData or by a compliance change.
        bindComplianceManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupListeners();
        // Subscribes again only when a previous onDestroyView disposed the subscription, so a view
        // created for the first time keeps the subscription from onCreate.
        if (rxSubscription == null || rxSubscription.isDisposed()) {
            subscribeEvents();
        }
    }

    /**
     * The adapter, page counter and positionMap are reset together so stale rows and indices
     * cannot take part in the new load.
     */
    private void refreshData() {
        adapter.clear();
        pageIndex = 0;
        hasMore = true;
        positionMap.clear();
        emptyView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);
        loadPage();
    }

    /**
     * Subclasses can override this to change how a page is requested; it always sends the current
     * pageIndex.
     */
    protected void loadPage() {
        dataLoader.getAppList(pageIndex, pageSize, categoryId, categoryString, urlType, sourceType);
    }

    private void initViews(View view) {
        // refreshLayout, the retry view and the empty view are looked up in rootView, while the
        // list is looked up in the view argument; both are the view that createView inflated.
        refreshLayout = (SwipeRefreshLayout) ViewUtils.findView("ptrv_refresh", rootView);
        refreshLayout.setColorSchemeColors(Color.parseColor("#10b8a1"));
        recyclerView = (RecyclerView) ViewUtils.findView("listView", view);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext()));
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Both constructors receive the presenter, page name and category string; only the
        // second-activity case passes the isSecondActivity flag.
        if (isSecondActivity) {
            adapter = new NewStoreAppListAdapter(getActivity(), pageName, dataLoader, isSecondActivity, categoryString);
        } else {
            adapter = new NewStoreAppListAdapter(getActivity(), pageName, dataLoader, categoryString);
        }
        adapter.setAppGoodsClickListener(goodsClickCallback);
        adapter.setDownloadDisposableCallback(disposableCallback);
        adapter.setThirdLinkCallback(thirdLinkCallback);
        adapter.setDownloadStartCallback(downloadStartCallback);
        // Sharing the inherited disposable set and tracker bus lets the adapter's subscriptions
        // end with the fragment's own.
        adapter.setDisposables(mCompositeDisposable);
        adapter.setViewTrackerRxBus(mViewTrackerRxBus);
        adapter.setFlag(exposure);
        adapter.setPageDes(mPageDes);
        adapter.setPermissionCallback(permissionCallback);
        Log.d("NewStoreAPPListFragment", "setView mPageDes: " + mPageDes);
        recyclerView.setAdapter(adapter);
        tryView = ViewUtils.findView("tv_try", rootView);
        emptyView = (TextView) ViewUtils.findView("tv_no_data", rootView);
        promptTextView = (TextView) ViewUtils.findView("tv_prompt_text", rootView);

        // onDestroyView unregisters downloadChangeReceiver only when this is non-null, that is,
        // only after initViews has run.
        marker = "ddd";
    }

    private void setupListeners() {
        // This receiver is registered on the context and stays until onDestroyView, unlike
        // progressReceiver, which is tied to onResume and onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + ".download.app.change");
        filter.addAction(context.getPackageName() + VersionManager.INSTALL_STATE_ACTION);
        context.registerReceiver(downloadChangeReceiver, filter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a settled scroll with no pending load and more pages left can request the
                // next page.
                if (!loading && hasMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // 滑到最后一项时加载下一页
                    if (adapter.getItemCount() == lastVisibleItem + 1) {
                        loadMore();
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline and urlType is not 3, a toast is shown and the spinner stops at
                // once, because no load was started to stop it.
                if (!NetworkStateUtils.isNetworkConnected(getActivity()) && urlType != 3) {
                    Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                    stopRefreshing();
                } else {
                    refreshData();
                }
            }
        });
        tryView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // The retry view is hidden only when a load actually starts; offline it stays
                // visible beside the toast.
                if (!NetworkStateUtils.isNetworkConnected(getActivity()) && urlType != 3) {
                    Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                } else {
                    refreshLayout.setRefreshing(true);
                    tryView.setVisibility(View.GONE);
                    refreshData();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The prompt view is hidden when promptText is empty and shown with that text otherwise.
        ViewUtils.setVisibility(promptTextView,TextUtils.isEmpty(promptText)?View.GONE:View.VISIBLE);
        ViewUtils.setText(promptTextView,promptText,"");
        //用户行为统计
        StatisticsGS.getInstance().uploadUserAction(context, 145);
        // Paired with the unregister in onPause.
        IntentFilter filter = new IntentFilter(getActivity().getPackageName() + ".download.notify.progress");
        filter.addAction(getActivity().getPackageName() + ".download.notify.state");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, filter);

        // The page-open event is sent only with the A/B switch on and when the first page title
        // equals the fixed title; onDestroyView checks the same condition before reporting
        // duration.
        if (AbTestConfig.isGuessLikeBiEnabled(context) && !StringUtils.isEmpty(mPageDes.firstPage) && mPageDes.firstPage.equals("猜你喜欢页")) {
            BiEventPageOpen open = new BiEventPageOpen();
            open.current_page = mPageDes.firstPage;
            BiUploadHelper.getInstance().reportPageOpen(open);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The adapter is null before initViews, so the exposure flag is pushed only once the list
        // exists.
        if (adapter != null) {
            adapter.setFlag(exposure);
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (adapter != null) {
            adapter.setFlag(exposure);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each release step here matches a setup step made in createView, initArguments,
        // setupListeners or subscribeEvents.
        if (marker != null) {
            context.unregisterReceiver(downloadChangeReceiver);
        }
        goodsPayManager.release();
        dataLoader.relese();
        complianceManager.removeListener(complianceCallback);
        if (rxSubscription != null && !rxSubscription.isDisposed()) {
            rxSubscription.dispose();
        }

        // The duration is measured from createTime, so it covers the whole life of this view.
        if (AbTestConfig.isGuessLikeBiEnabled(context) && !StringUtils.isEmpty(mPageDes.firstPage) && mPageDes.firstPage.equals("猜你喜欢页")) {
            reportPageDuration();
        }
    }


    protected int getLayoutId() {
        return ResourceHelper.getLayoutId(context, "new_store_app_list_fragment");
    }

    public NewStoreAppListPresenter createDataLoader() {
        return new NewStoreAppListPresenter(this, context);
    }

    /**
     * Offline it shows the failure footer and keeps hasMore true, so a later idle scroll at the
     * end can try again; otherwise it marks loading before asking for pageIndex.
     */
    private void loadMore() {
        if (!NetworkStateUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
            loading = false;
            hasMore = true;
            adapter.showFooterFail();
        } else {
            loading = true;
            loadPage();
        }
    }

    /**
     * loadMore == 0 means a first page and a value above 0 means an appended page; any other value
     * only hides the retry view and clears loading.
     */
    public void setData(List<GaltenorAppInfo> galtenorAppInfos, int loadMore, boolean success) {
        LogUtil.d("NewStoreAPPListFragment", "setData success:" + success);
        tryView.setVisibility(View.GONE);
        if (AbTestConfig.isGuessLikeBiEnabled(context)) {
            RecommendRepository.getInstance(context).refresh();
        }
        if (loadMore == 0) {
            // A first page bumps pageIndex even when it is empty, while an appended page bumps it
            // only when rows arrive.
            pageIndex++;
            if (galtenorAppInfos != null && galtenorAppInfos.size() > 0) {
                adapter.setData(galtenorAppInfos);
                updateIndexMap();
                // With pageSize 20, a first page of 12 rows sets hasMore false and shows the
                // no-more footer; a page of exactly 20 keeps paging on.
                if (galtenorAppInfos.size() < pageSize) {
                    hasMore = false;
                    adapter.showFooterNoMore();
                } else {
                    hasMore = true;
                    adapter.resetFooter();
                }
            } else {
                // An empty first page shows the empty view, with the compliance notice or the
                // no-content text depending on the compliance mode.
                emptyView.setVisibility(View.VISIBLE);
                if (complianceManager != null) {
                    emptyView.setText(ResourceUtil2.getString(context,
                            complianceManager.isComplianceMode() ? "compliance_content_notice_text" : "no_content"));
                }
            }
        } else if (loadMore > 0) {
            if (galtenorAppInfos != null && galtenorAppInfos.size() > 0) {
                pageIndex++;
                adapter.addData(galtenorAppInfos);
                adapter.resetFooter();
                updateIndexMap();
            } else {
                // An empty appended page with success ends paging, while an empty one from a
                // failed request keeps hasMore true and shows the failure footer so a scroll can
                // retry.
                if (success) {
                    hasMore = false;
                    adapter.showFooterNoMore();
                } else {
                    hasMore = true;
                    adapter.showFooterFail();
                }
            }
        }
        // Cleared on every call, so a response of any kind re-enables scroll loading.
        loading = false;
    }

    /**
     * Walks the whole adapter list from index 0, so after two pages of 20 it maps 40 packages to
     * rows 0 to 39; entries are only overwritten, never removed, which is why refreshData clears
     * the map first.
     */
    private void updateIndexMap() {
        for (int i = 0; i < adapter.appInfos.size(); i++) {
            positionMap.put(adapter.appInfos.get(i).getAppPackageName(), i);
        }
    }


    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }


    /**
     * The intent carries either an installing or an uninstalling package; when both are set, the
     * uninstall package is the one used.
     */
    private void handleAppChange(Intent intent) {
        String installingPackageName = intent.getStringExtra("installingPackageName");//正在安装
        String uninstallPackageName = intent.getStringExtra("uninstallPackageName");//卸载
        if (TextUtils.isEmpty(installingPackageName) && StringUtils.isEmpty(uninstallPackageName)) {
            Log.d("NewStoreAPPListFragment", "onReceive: pkg is empty");
            return;
        }
        // For example, installingPackageName set and uninstallPackageName empty gives isInstall
        // true and pkgName equal to the installing package.
        boolean isInstall = StringUtils.isEmpty(uninstallPackageName);
        String pkgName = isInstall ? installingPackageName : uninstallPackageName;
        for (GaltenorAppInfo originGaltenorAppInfo : adapter.appInfos) {
            if (!TextUtils.equals(originGaltenorAppInfo.getAppPackageName(), pkgName)) {
                continue;
            }
            // The row index comes from positionMap and not from the loop, so if the package has no
            // entry there the method stops without touching any row.
            Integer position = positionMap.get(pkgName);
            if (position == null) {
                return;
            }

            // Uninstall resets the row to zero progress, status 0 and game type "7", then keeps
            // scanning, so every row with that package gets the same reset.
            if (!isInstall) {
                originGaltenorAppInfo.setDownloadProgress(0);
                originGaltenorAppInfo.setDownloadStatus(0);
                originGaltenorAppInfo.setGameType("7");
                adapter.update(position);
                continue;
            } else {//安装
                // On install, the row takes status, path, game type and progress from the
                // InitialData record when one exists.
                GaltenorAppInfo appInfo = InitialData.getInstance(context).
                        findAppInfo(-1, 0, installingPackageName);
                Log.d("NewStoreAPPListFragment", "onReceive: " + appInfo);
                if (appInfo != null) {
                    originGaltenorAppInfo.setDownloadStatus(appInfo.getDownloadStatus());
                    originGaltenorAppInfo.setPath(appInfo.getPath());
                    originGaltenorAppInfo.setGameType(appInfo.getGameType());
                    originGaltenorAppInfo.setDownloadProgress(appInfo.getDownloadProgress());
                }
                // Without the extra, needObb counts as true; only an explicit false refreshes the
                // row right away and stops.
                if (!intent.getBooleanExtra("needObb", true)) {
                    adapter.update(position);
                    return;
                }
                // When OBB data is still required, status 5 is set only if the OBB files are not
                // missing.
                if (!originGaltenorAppInfo.loseObb()) {
                    originGaltenorAppInfo.setDownloadStatus(5);
                }
                adapter.update(position);
            }
            break;
        }
    }

    /**
     * 处理下载状态
     */
    private void handleDownloadState(Context context, Intent intent) {
        // Expects a "bundle" extra that holds "pkg" and "state"; packages with no row in
        // positionMap are ignored.
        Bundle pkgBundle = intent.getBundleExtra("bundle");
        if (pkgBundle == null) {
            return;
        }
        String pkgName = pkgBundle.getString("pkg");
        Integer position = positionMap.get(pkgName);

        if (position == null) {
            return;
        }

        int status = pkgBundle.getInt("state");

        if (StringUtils.isEmpty(pkgName)) {
            return;
        }

        if (adapter != null && adapter.appInfos != null) {
            GaltenorAppInfo model = adapter.appInfos.get(position);
            applyDownloadState(context, pkgName, status, model, position);
        }
    }

    /**
     * 根据下载状态应用更改
     *
     * @param context  上下文
     * @param pkgName  包名
     * @param status   状态
     * @param model    模型
     * @param position 位置
     */
    private void applyDownloadState(Context context, String pkgName, int status,
                                    GaltenorAppInfo model, int position) {
        // The InitialData record is looked up once, and its OBB info, game type and path are
        // copied onto the row before the status switch.
        GaltenorAppInfo appInfo = InitialData.getInstance(this.context).
                findAppInfo(-1, 0, pkgName);
        if (appInfo != null) {
            model.copyObbInfoFrom(appInfo);
            model.setGameType(appInfo.getGameType());
            model.setPath(appInfo.getPath());
        }
        if (model == null || adapter == null || adapter.appInfos == null) {
            return;
        }
        // Each handled state sets the row's status and refreshes it; statuses that are not listed
        // in the switch are ignored.
        switch (status) {
            // State 0 resets the row to its initial values: status 0, game type "7", no download
            // info and zero progress and position.
            case 0:
                model.setDownloadStatus(0);
                model.setGameType("7");
                model.downLoadInfo = null;
                model.setDownloadProgress(0);
                model.currnetPos = 0;
                adapter.update(position);
                break;
            case 1:
                if (appInfo != null) {
                    model.setGameType(appInfo.getGameType());
                    model.setDownloadProgress(appInfo.getDownloadProgress());
                }
                Log.d("NewStoreAPPListFragment", "onReceive: STATE_SUCCESS  " + appInfo);
                // The row advances only at 100% progress with no missing OBB; game type "7" maps
                // to status 1 and any other game type to status 5, for example progress 100 with
                // type "7" gives status 1.
                if (model.getDownloadProgress() >= 100 && !model.loseObb()) {
                    if ("7".equals(model.getGameType())) {
                        model.setDownloadStatus(1);
                    } else {
                        model.setDownloadStatus(5);
                    }
                    adapter.update(position);
                }
                break;
            case 2:
                // States 2 and 4 refresh the row only on a change, so repeated broadcasts of the
                // same state cause no redraw.
                if (model.getDownloadStatus() != 2) {
                    model.setDownloadStatus(2);
                    adapter.update(position);
                    // Action 90 is reported once per package: only when the package was clicked to
                    // download, and it is then saved to the started list, so later state-2
                    // broadcasts skip the report.
                    if (ResponseData.getClickDownloadPkg(context).contains(model.getAppPackageName())
                            && !ResponseData.getStartDownloadPkg(this.context).contains(model.getAppPackageName())) {
                        ResponseData.saveStartDownloadPkg(this.context, model.getAppPackageName(), true);
                        StatisticsGS.getInstance().uploadUserAction(this.context, 90, model.getAppPackageName());
                    }
                }
                break;
            case 4:
                if (model.getDownloadStatus() != 4) {
                    model.setDownloadStatus(4);
                    adapter.update(position);
                }
                break;
            case 5:
            case 8:
                if (appInfo != null) {
                    model.setGameType(appInfo.getGameType());
                    model.setDownloadProgress(appInfo.getDownloadProgress());
                }
                // Status 5 is set when progress reaches 100 or the game type is "5"; otherwise the
                // row keeps its status.
                if (model.getDownloadProgress() >= 100 || TextUtils.equals(model.getGameType(), "5")) {
                    model.setDownloadStatus(5);
                    adapter.update(position);
                }
                break;
            // States 11, 12 and 13 are copied onto the row unchanged and always refresh it.
            case 11:
                model.setDownloadStatus(11);
                adapter.update(position);
                break;
            case 12:
                model.setDownloadStatus(12);
                adapter.update(position);
                break;
            case 13:
                model.setDownloadStatus(13);
                adapter.update(position);
                break;
            default:
                break;
        }
    }

    /**
     * 更新下载进度
     *
     * @param intent intent
     */
    private void updateProgress(Intent intent) {
        // Reads the current byte position and total size from the bundle and turns them into a
        // whole percentage for the matching row.
        Bundle pkgBundle = intent.getBundleExtra("bundle");
        if (pkgBundle == null) {
            LogUtil.d("NewStoreAPPListFragment", "updateProgress 1");
            return;
        }
        String pkgName = pkgBundle.getString("pkg");
        LogUtil.d("NewStoreAPPListFragment", "updateProgress 1 pkg:" + pkgName);
        Integer postion = positionMap.get(pkgName);
        if (postion != null) {
            LogUtil.d("NewStoreAPPListFragment", "updateProgress 2 pkg:" + pkgName);
            long size = pkgBundle.getLong("size");
            long pos = pkgBundle.getLong("currnetPos");
            // A zero size is skipped, which also prevents dividing by zero below.
            if (size == 0 || StringUtils.isEmpty(pkgName)) {
                return;
            }
            // Float division, then truncation: 512 of 2048 bytes gives 25, and 1023 of 2048 gives
            // 49.
            int progress = (int) (pos * 100f / size);
            Log.d("NewStoreAPPListFragment", String.format("updateProgress:package(%s) %d", pkgName, progress));
            // The stored index is checked against the list size, because positionMap can still
            // hold an index past the end of the current list.
            if (adapter != null && adapter.appInfos != null && postion < (adapter.appInfos.size())) {
                Log.d("NewStoreAPPListFragment", String.format("updateProgress:1package(%s) %d", pkgName, progress));
                GaltenorAppInfo model = adapter.appInfos.get(postion);
                model.setDownloadProgress(progress);
                model.setAppSize(size);
                model.currnetPos = pos;
                adapter.update(postion);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("NewStoreAPPListFragment", "[data: " + data + ",code:" + resultCode + "]");
        // Only request code 1 is handled; OK and canceled results each take their own branch, and
        // any other result code is ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                // The region switch runs through the handler 200 ms later instead of inline.
                Message message = handler.obtainMessage(1);
                handler.sendMessageDelayed(message, 200);
                // A failure to start the service is caught and printed, so the upload step below
                // still runs.
                try {
                    Intent intent = new Intent();
                    String packageName = context.getPackageName();
                    ComponentName cn = new ComponentName(packageName, "com.galtenor.kxqp.gs.service.CustomIntentService");
                    intent.setComponent(cn);
                    intent.setAction(packageName + ".google.account.add.success");
                    context.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (GSUtil.isAccountReceiveEnabled(context)) {
                    GoogleAccountLoginUploadHelper.getInstance(context).uploadGoogleAccountLogin();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // deal cancel logic here
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the io pool; a saved non-empty config is restored and then
                        // cleared, so it is restored only once.
                        SharedPrefsHelper spHelper = SharedPrefsHelper.getInstance(context, "sp_pre_account_config");
                        String config = spHelper.getString("sp_pre_account_config", "");
                        LogUtil.i("NewStoreAPPListFragment", "onActivityResult: ----config: " + config);
                        if (!TextUtils.equals(config, "")) {
                            GSUtil.restoreAccountConfig(context, 0, config);
                            spHelper.putString("sp_pre_account_config", "");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With permission granted, the pending item click is replayed and the virtual SD
        // directories are removed; denied with rationale shows a toast; denied without rationale
        // opens the settings dialog.
        if (requestCode == 0) {
            boolean granted = PermissionUtil.hasStoragePermission(context);
            boolean rationale = PermissionUtil.shouldShowRationale(context);
            Log.d("NewStoreAPPListFragment", "onRequestPermissionsResult: rationale:" + rationale);
            if (granted || rationale) {
                if (granted) {
                    if (adapter != null) {
                        adapter.performItemClick();
                    }
                    PlatSdk.removeAllVirtualSdDir(context);
                } else {
                    Toast.makeText(context, R.string.please_open_storage_permission, Toast.LENGTH_SHORT).show();
                }
            } else {
                PermissionUtil.showPermissionSettingDialog(context);
            }
        }
    }

    private void showPayDialog(AppGoodsBean goods, GaltenorAppInfo galtenorAppInfo) {
        // context must be an Activity here; the popup is anchored to the activity's content view.
        PayWayPopup payDialog = new PayWayPopup((Activity) context, galtenorAppInfo);
        payDialog.setListener(new PayWayPopup.PayWaySelectListener() {

            @Override
            public void onPayWaySelected(View view, int type) {
                switch (type) {
                    // Both pay types set goods type 6 and differ only in the pay method.
                    case 1:
                        goods.setPayMethod(1);
                        goods.setGoodsType(6);
                        goodsPayManager.pay(goods);
                        break;
                    case 2:
                        // Pay type 2 goes ahead only when that package is installed on the device;
                        // otherwise a toast is shown and no payment starts.
                        boolean installWechat = GSUtil.isAppInstalled(context, "com.tencent.mm");
                        if (installWechat) {
                            goods.setPayMethod(2);
                            goods.setGoodsType(6);
                            goodsPayManager.pay(goods);
                        } else {
                            String weChatOpen = ResourceUtil2.getString(context,
                                    "share_sdk_not_install_wechat"
                            );
                            ToastUtil.showToast(context, weChatOpen);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        payDialog.show(((Activity) context).findViewById(android.R.id.content));
    }

    /**
     * The listener added here is removed in onDestroyView, so mode changes update the empty text
     * only while the view exists.
     */
    private void bindComplianceManager() {
        complianceManager = ComplianceManager.getInstance(context);
        complianceManager.addListener(complianceCallback);
        updateNoticeText();
    }

    /**
     * Does nothing until both emptyView and context are set, which makes it safe to call from
     * initArguments and from the compliance callback.
     */
    private void updateNoticeText() {
        if (emptyView != null && context != null) {
            emptyView.setText(ResourceUtil2.getString(context,
                    complianceManager.isComplianceMode() ? "compliance_content_notice_text" : "no_content"));
        }
    }

    /**
     * The row takes the waiting item's status only when InitialData has no record for the package
     * or the record's status is 0, so a record with any other status leaves the row unchanged.
     */
    private void updateAppState(GaltenorAppInfo appInfoCache, GaltenorAppInfo appInfoWait, int position) {
        LogUtil.d("NewStoreAPPListFragmentupdateAppStateWait", " appInfoChange:" + appInfoWait + " appInfoCache:" + appInfoCache);
        GaltenorAppInfo appInfo = InitialData.getInstance(context).findAppInfo(-1, 0, appInfoWait.getAppPackageName());
        if (appInfo == null || appInfo.downloadStatus == 0) {
            appInfoCache.setDownloadStatus(appInfoWait.getDownloadStatus());
            adapter.update(position);
        }
    }

    /**
     * Both exposure hooks push the inherited flag into the adapter after the base class updates
     * it, while the adapter may still be null.
     */
    @Override
    public void exposure() {
        super.exposure();
        LogUtil.d("NewStoreAPPListFragment zch exposure exposure:" + exposure);
        if (adapter != null) {
            adapter.setFlag(exposure);
        }
    }

    @Override
    public void disExposure() {
        super.disExposure();
        LogUtil.d("NewStoreAPPListFragment zch exposure disExposure:" + exposure);
        if (adapter != null) {
            adapter.setFlag(exposure);
        }
    }

    /**
     * For the duration report, a non-positive difference (for example if the clock went back after
     * createTime) is skipped.
     */
    private void reportPageDuration() {
        long pageDurationTime = System.currentTimeMillis() - createTime;
        if (pageDurationTime > 0) {
            BiEventContent biEventContent = new BiEventContent();
            biEventContent.current_page = mPageDes.firstPage;
            biEventContent.pageview_duration = "" + DurationUtil
                    .format(pageDurationTime);
            BiUploadHelper.getInstance().reportContent(biEventContent);
        }
    }

    /**
     * Clicks handled by this listener are only forwarded to the click tracker.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
    }
}
