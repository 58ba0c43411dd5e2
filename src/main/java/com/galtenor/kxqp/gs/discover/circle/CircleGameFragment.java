/*
 * Shows a paged list of games for a target id and a list type, loaded through CircleGameViewModel
 * and drawn by PersonalGameAdapter inside a pull-to-refresh RecyclerView. createView wires the
 * views, listeners, arguments and LiveData observers. The first load, pull-to-refresh, a tap on
 * the empty-state view and scrolling to the last row all end in loadGameList, and results come
 * back through the apps observer into setAppList. The flags hasMore and loadingMore gate paging. A
 * separately copied list is kept so that purchase data arriving later can set each item's isBuy
 * flag and resubmit the list. Download-link results open a dialog whose clicks may pass through a
 * time check before the link is opened.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.bitmap.ui.imp.GameIconLoader;
import com.galtenor.kxqp.community.widgets.AutoHideHelper;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.discover.circle.adapter.PersonalGameAdapter;
import com.galtenor.kxqp.gs.discover.circle.list.CircleGameViewModel;
import com.galtenor.kxqp.gs.download.DownloadDisposableCallback;
import com.galtenor.kxqp.gs.download.ThirdLinkCallback;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.ChannelUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PermissionUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.common.ScrollableLazyLoadFragment;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.util.ThirdLinkJumper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleGameFragment extends ScrollableLazyLoadFragment implements View.OnClickListener {

    /**
     * Captured in createView and read later by the listener and callback fields, which run after
     * the view exists.
     */
    private FragmentActivity activity;
    private CircleGameViewModel viewModel;
    /**
     * Read from the "type" argument. 0 shows the launch button and the first "not launched" text,
     * and any other value hides the button and uses the alternative text. It stays 0 when there is
     * no arguments bundle.
     */
    private int type;
    /**
     * Passed with type to the ViewModel on every page request.
     */
    private int targetRid;

    protected SwipeRefreshLayout swipeRefreshLayout;
    private View emptyStateView;
    private View launchGameButton;
    private TextView notLaunchGameText;
    private View launchGameView;
    private ViewStub launchGameStub;
    private RecyclerView recyclerView;
    protected PersonalGameAdapter adapter;
    /**
     * Set true by each refresh and cleared only by the has-more observer. While false, scrolling
     * to the end loads nothing.
     */
    private boolean hasMore = true;
    protected ViewTrackerRxBus viewTrackerRxBus = new ViewTrackerRxBus();
    public BannerListener appStoreHelper;
    /**
     * Holds the latest list from setAppList. The purchase observer mutates it and resubmits it.
     */
    private List<GaltenorAppInfo> appInfoList;

    //控制是否正在加载更多
    private boolean loadingMore = false;

    /**
     * Non-null only while a link dialog is showing, because its dismiss listener resets it.
     */
    private ThirdLinkDialog thirdLinkDialog;

    @Override
    public void onClick(View v) {
        Tracker.onClick(v );
        // The fragment registers itself only on the launch button, so any other view reaching here
        // is ignored.
        if (v == launchGameButton) {
            MainActivity.launchAtIndex(activity, MainPageConfig.getDefaultPage());
        }
    }

    /**
     * 展示启动游戏视图
     */
    private void showLaunchGameView() {
        // A ViewStub can be inflated only once, so the stub reference is dropped after inflating
        // and later calls just make the existing view visible.
        if (launchGameView == null && launchGameStub != null) {
            launchGameView = launchGameStub.inflate();
            launchGameStub = null;
            launchGameButton = launchGameView.findViewById(R.id.tv_launch_game);
            notLaunchGameText = launchGameView.findViewById(R.id.tv_not_launch_game);
            // For example, type 0 shows not_launch_game with a visible button, while type 1 shows
            // it_not_launch_game and hides the button.
            notLaunchGameText.setText(getString(type == 0?
                    R.string.not_launch_game
                    :R.string.it_not_launch_game));
            launchGameButton.setVisibility(type == 0?View.VISIBLE:View.GONE);
            launchGameButton.setOnClickListener(this);
        }
        if (launchGameView != null) {
            launchGameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏启动游戏视图
     */
    private void hideLaunchGameView() {
        if (launchGameView != null) {
            launchGameView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean loadData() {
        Log.d("CircleGameFragment", String.format("CircleGameFragment/loadData:thread(%s)", Thread.currentThread().getName()));
        FragmentActivity activity = getActivity();
        // Nothing is shown or loaded once the host activity is finishing.
        if (ActivityUtils.isActivityFinished(activity)) {
            return false;
        }
        // Without a network the empty-state view is shown instead of loading, and tapping it
        // retries.
        if (!NetworkStateUtils.isNetworkAvailable(activity)) {  //判断网络是否可用
            //隐藏启动游戏视图
            hideLaunchGameView();
            //没有网络，设置空异常界面
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            refreshData();
        }
        // Returns false on every path, whether or not a load was started.
        return false;
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        Log.d("CircleGameFragment", String.format("CircleGameFragment/initData:thread(%s)", Thread.currentThread().getName()));
        // Paging is re-enabled here, because the has-more observer can only turn it off.
        hasMore = true;
        //隐藏启动游戏视图
        hideLaunchGameView();
        // The ViewModel is reset before loadApps runs, so this request starts from the reset state
        // rather than continuing the current paging.
        viewModel.reset();
        swipeRefreshLayout.setRefreshing(true);
        loadGameList();
    }

    /**
     * Runs in createView before any load, so a missing bundle leaves both type and targetRid at 0
     * for every request.
     */
    protected void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        type = bundle.getInt("type");
        targetRid = bundle.getInt("target_rid");
    }

    /**
     * 加载游戏列表
     */
    protected void loadGameList() {
        // The same call serves the first page and the following pages. Which page is fetched
        // depends on the ViewModel state left by reset.
        viewModel.loadApps(targetRid, type);
    }

    private void initViews(View view) {
        // Most views are looked up by resource name through ViewUtils. The stub and the event icon
        // are looked up by id.
        swipeRefreshLayout = (SwipeRefreshLayout) ViewUtils.findView("ptrv_refresh", view);
        if (ThemeColors.isNightMode(activity)) {
            swipeRefreshLayout.setColorSchemeColors(ThemeColors.colors);
        } else {
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        recyclerView = (RecyclerView) ViewUtils.findView("listView", view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Turning off change animations stops rows from cross-fading when the adapter rebinds
        // changed items, for example after isBuy flags are updated.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        emptyStateView = ViewUtils.findView("tv_try", view);
        launchGameStub = view.findViewById(R.id.vs_launch_game);
        // The adapter receives a copy of the page descriptor, and it shares the fragment's
        // disposables, exposure state and the three callbacks set below.
        adapter = new PersonalGameAdapter(getActivity(), "personalGamePage", new GameIconLoader(null, activity), mPageDes.copy());
        adapter.setViewTracker(viewTrackerRxBus);
        adapter.setCompositeDisposable(mCompositeDisposable);
        adapter.setExposure(exposure);
        // Link lists produced by the adapter come back here and open a ThirdLinkDialog.
        adapter.setDownloadListener(thirdLinkCallback);
        adapter.setDownloadDisposer(downloadCallback);
        adapter.setStatusCallback(permissionCallback);
        recyclerView.setAdapter(adapter);
        // The icon is searched in the activity, not this fragment's view. If the activity has
        // none, no auto-hide is attached.
        View eventIcon = activity.findViewById(R.id.iv_event);
        if (eventIcon != null) {
            AutoHideHelper helper = new AutoHideHelper(eventIcon, recyclerView);
            helper.attachScrollListener(true);
        }
    }

    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setListeners() {
        //设置上滑加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This skips while a page is already loading or after the ViewModel has reported
                // there is no more data.
                if (loadingMore || !hasMore) return;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        int itemCount = adapter.getItemCount();
                        // This fires only when the scroll settles with the last row visible. For
                        // example, with 20 rows (positions 0 to 19) and row 19 visible, 20 - 1 ==
                        // 19 triggers a load.
                        if (itemCount - 1 == lastVisibleItemPosition) {
                            // Set before loading so that repeated idle events do not start
                            // duplicate requests. setAppList or a failed network check in
                            // loadNextPage clears it.
                            loadingMore = true;
                            if (adapter != null) {
                                adapter.showFooterLoading();
                            }
                            loadNextPage();
                        }
                    }
                }
            }

        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FragmentActivity activity = getActivity();
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                if (!NetworkStateUtils.isNetworkAvailable(activity)) {
                    // No load will follow here to stop the spinner, so it is stopped directly.
                    Toast.makeText(getActivity(), ResourceUtil2.getString(activity, "net_unusable"), Toast.LENGTH_SHORT).show();
                    stopRefreshing();
                    return;
                }
                refreshData();
            }
        });
        emptyStateView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                FragmentActivity activity = getActivity();
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                if (!NetworkStateUtils.isNetworkAvailable(activity)) {
                    Toast.makeText(getActivity(), ResourceUtil2.getString(activity, "net_unusable"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shows the spinner and hides the empty view before refreshing, so the user sees
                // the retry start.
                swipeRefreshLayout.setRefreshing(true);
                emptyStateView.setVisibility(View.GONE); //隐藏空异常界面
                refreshData();
            }
        });
    }

    private void loadNextPage() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        if (!NetworkStateUtils.isNetworkAvailable(activity)) {  //判断网络是否可用
            Toast.makeText(activity, ResourceUtil2.getString(activity, "net_unusable"), Toast.LENGTH_SHORT).show();
            // Clearing the flag and hiding the footer lets a later scroll to the end retry the
            // page.
            loadingMore = false;
            if (adapter != null) {
                adapter.hideFooter();
            }
            return;
        }
        loadGameList();
    }

    /**
     * 设置游戏列表数据
     */
    public void setAppList(List<GaltenorAppInfo> appInfoList) {
        // null means the load failed and shows the empty-state (retry) view. An empty list shows
        // the launch-game view and clears the adapter. A non-empty list hides both and is
        // submitted.
        if (appInfoList == null) {
            emptyStateView.setVisibility(View.VISIBLE);
            hideLaunchGameView();
        } else {
            emptyStateView.setVisibility(View.GONE);
            if (appInfoList.isEmpty()) {
                //显示启动游戏页面
                showLaunchGameView();
                adapter.submitList(null);
            } else {
                Log.d("CircleGameFragment", String.format("CircleGameFragment/setNewData:thread(%s) appInfoList(%s)", Thread.currentThread().getName(), appInfoList.size()));
                hideLaunchGameView();
                // The adapter's list and appInfoList each come from a separate copyParcelables
                // call.
                adapter.submitList(AppRepository.copyParcelables(appInfoList));
            }
        }
        // Every delivered result, including null, ends the pending load-more so paging can
        // continue.
        loadingMore = false;

        if (appInfoList == null) {
            this.appInfoList = null;
        } else {
            // If copying throws, the previously stored appInfoList stays in place.
            try {
                this.appInfoList = AppRepository.copyParcelables(appInfoList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_circle_game,
                container, false);
        // The ViewModel is scoped to this fragment, so its data lasts as long as the fragment
        // does.
        viewModel = ViewModelProviders.of(this).get(CircleGameViewModel.class);
        //初始化视图
        initViews(v);
        setListeners();
        readArguments();
        //创建帮助类
        appStoreHelper = new BannerListener(activity);
        // 观察ViewModel中的数据
        observeViewModel();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper is created in createView, so it is released with each view.
        if (appStoreHelper != null) {
            //释放
            appStoreHelper.release();
        }
    }

    /**
     * 观察ViewModel中的数据
     */
    private void observeViewModel() {
        viewModel.getApps().observe(getViewLifecycleOwner(),
                new Observer<List<GaltenorAppInfo>>() {
                    @Override
                    public void onChanged(List<GaltenorAppInfo> appInfos) {
                        handleAppInfos(appInfos);
                    }

                    private void handleAppInfos(List<GaltenorAppInfo> appInfos) {
                        // Each delivery, including null, stops the refresh spinner and hides the
                        // footer, whether it came from a refresh or a next page.
                        stopRefreshing();
                        setAppList(appInfos);
                        if (adapter != null) {
                            adapter.hideFooter();
                        }
                    }
                });

        viewModel.getHasMore().observe(getViewLifecycleOwner(),
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean has) {
                        handleLoadingChanged(has);
                    }

                    private void handleLoadingChanged(Boolean has) {
                        // Only false has an effect. A later true does not turn paging back on;
                        // only refreshData does.
                        if (!has) {
                            hasMore = false;
                            adapter.showFooterNoMore();
                        }
                    }
                });

        viewModel.getBuyBeans().observe(getViewLifecycleOwner(),
                appBuyObserver);
    }

    private final PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {
        @Override
        public void onPermissionResult(boolean hasPermission) {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    // The request code is 1 when the permission is already held and 0 otherwise.
                    // PermissionUtil decides whether and when this Runnable runs.
                    int requestCode = hasPermission ? 1 : 0;
                    CircleGameFragment.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            };
            PermissionUtil.requestStoragePermission(activity, action, hasPermission);
        }
    };

    private final DownloadDisposableCallback downloadCallback = new DownloadDisposableCallback() {
        @Override
        public void onDisposable(io.reactivex.disposables.Disposable disposable) {
            // Download subscriptions from the adapter are added to the fragment's disposables.
            addDisposable(disposable);
        }
    };

    /**
     * 第三方链接点击事件
     */
    private final ItemClickListener<Object> thirdLinkClickListener = new ItemClickListener<Object>() {
        @Override
        public void onItemClick(View view, final Object data, final int position) {
            LogUtil.d("CircleGameFragment", "setThirdLinkView onClick position:" + position + " data != null :" + (data != null));
            if (data != null) {
                LogUtil.d("CircleGameFragment", "setThirdLinkView onClick position:" + position + " data instanceof ThirdLink :" + (data instanceof ThirdLink));
            }
            // Any open link dialog is closed before the clicked link is handled.
            if (thirdLinkDialog != null) {
                //关闭第三方弹框
                thirdLinkDialog.dismiss();
            }
            Runnable clickRunner = new Runnable() {
                @Override
                public void run() {
                    // Data that is not a ThirdLink does nothing beyond closing the dialog.
                    if (data instanceof ThirdLink) {
                        ThirdLink thirdLink = (ThirdLink) data;
                        LogUtil.d("CircleGameFragment", "setThirdLinkView onClick position:" + position + " thirdLink:" + thirdLink);
                        if (!TextUtils.isEmpty(thirdLink.pkgName)) {
                            // The tracked position is 1-based, so the first link (position 0) is
                            // reported as 1. Links without a package name are not tracked.
                            StatisticsManager2.getInstance().track(activity, thirdLink.pkgName, thirdLink.sourceFromMarket, null, position + 1, 2);
                        }
                        ThirdLinkJumper.openThirdLink(thirdLink, activity, "CircleGameFragment");
                    }
                }
            };
            // The link goes through TimeErrorInterceptor only outside special channels, with a
            // network, and when the "sp_disable_time_error_not_notice" preference is not set.
            // Otherwise it opens at once.
            if (!ChannelUtil.isSpecialChannel(activity)) {
                boolean notDisableTime = SharedPrefsHelper.getInstance(activity, "global_config").getBoolean("sp_disable_time_error_not_notice", false);
                if (NetworkStateUtils.isNetworkAvailable(activity) && !notDisableTime) {
                    TimeErrorInterceptor guardRunnable = new TimeErrorInterceptor(activity, clickRunner);
                    guardRunnable.run();
                    return;
                }
            }
            clickRunner.run();
        }
    };

    /**
     * 加载第三方链接的回调
     */
    private final ThirdLinkCallback<List<ThirdLink>> thirdLinkCallback = new ThirdLinkCallback<List<ThirdLink>>() {
        @Override
        public void onResult(List<ThirdLink> thirdLinks) {
            // A new dialog is built for each result. Its dismiss listener clears the field so a
            // later click never dismisses a dialog that is already gone.
            thirdLinkDialog = new ThirdLinkDialog(activity, thirdLinks, thirdLinkClickListener);
            thirdLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    thirdLinkDialog = null;
                }
            });
            thirdLinkDialog.show();
        }
    };

    /**
     * 观察获取的购买信息
     */
    private final Observer<List<AppBuyBean>> appBuyObserver = new Observer<List<AppBuyBean>>() {
        @Override
        public void onChanged(List<AppBuyBean> appBuyBeans) {
            handleBuyBeans(appBuyBeans);
        }

        private void handleBuyBeans(List<AppBuyBean> appBuyBeans) {
            LogUtil.d("CircleGameFragment", String.format("onChanged RankingRecyclerFragment/onChanged:thread(%s)", Thread.currentThread().getName()));
            // A null or empty purchase list marks every stored app as not bought and resubmits the
            // list.
            if (appBuyBeans == null || appBuyBeans.size() == 0) {
                LogUtil.d("CircleGameFragment", String.format("onChanged  RankingRecyclerFragment NULL /onChanged:thread(%s)", Thread.currentThread().getName()));
                // With no stored list there is nothing to update, so the purchase data is dropped.
                if (adapter != null && appInfoList != null && appInfoList.size() > 0) {
                    for (GaltenorAppInfo galtenorAppInfo : appInfoList) {
                        LogUtil.d("CircleGameFragment", "onChanged RankingRecyclerFragment NULL 1 galtenorAppInfo:" + galtenorAppInfo);
                        galtenorAppInfo.isBuy = 0;
                        LogUtil.d("CircleGameFragment", "onChanged RankingRecyclerFragment NULL 2 galtenorAppInfo:" + galtenorAppInfo);
                    }
                    List<GaltenorAppInfo> temp = AppRepository.copyParcelables(appInfoList);

                    adapter.submitList(temp);
                }
            } else {
                if (adapter != null && appInfoList != null && appInfoList.size() > 0) {
                    // Purchases are indexed by package name. If two beans share a package, the
                    // later one in the list wins.
                    Map<String, AppBuyBean> temp = new HashMap<>();
                    for (int i = 0; i < appBuyBeans.size(); i++) {
                        AppBuyBean appBuyBean = appBuyBeans.get(i);
                        temp.put(appBuyBean.packageName, appBuyBean);
                        LogUtil.d("CircleGameFragment", "onChanged RankingRecyclerFragment appBuyBean:" + appBuyBean);
                    }

                    for (GaltenorAppInfo galtenorAppInfo : appInfoList) {
                        if (temp.containsKey(galtenorAppInfo.getAppPackageName())) {
                            AppBuyBean thisAppBuyBean = temp.get(galtenorAppInfo.getAppPackageName());
                            // An item skipped here keeps its previous isBuy value.
                            if (thisAppBuyBean == null) {
                                continue;
                            }
                            // initData is called on the bean before isBuy is read from it.
                            thisAppBuyBean.initData();
                            LogUtil.d("CircleGameFragment", "onChanged RankingRecyclerFragment 1 appBuyBean:" + thisAppBuyBean);

                            boolean isBuy = thisAppBuyBean.isBuy(activity);

                            // For example, a matching bean whose isBuy returns true sets the flag
                            // to 1. Apps with no matching bean get 0.
                            galtenorAppInfo.isBuy = isBuy ? 1 : 0;
                            LogUtil.d("CircleGameFragment", "onChanged RankingRecyclerFragment 2 galtenorAppInfo:" + galtenorAppInfo);
                        } else {
                            galtenorAppInfo.isBuy = 0;
                            LogUtil.d("CircleGameFragment", "onChanged RankingRecyclerFragment 3 galtenorAppInfo:" + galtenorAppInfo);
                        }
                    }
                    // The list is resubmitted so the adapter shows the updated flags.
                    List<GaltenorAppInfo> appInfos = AppRepository.copyParcelables(appInfoList);

                    adapter.submitList(appInfos);
                }
            }
        }
    };

    /**
     * After the base class updates exposure, the new value is passed to the adapter.
     */
    @Override
    public void exposure() {
        super.exposure();
        if (adapter != null) {
            adapter.setExposure(exposure);
        }
    }

    /**
     * This pushes the updated exposure value in the same way as exposure().
     */
    @Override
    public void disExposure() {
        super.disExposure();
        if (adapter != null) {
            adapter.setExposure(exposure);
        }
    }

}
