/*
 * Shows one category's ranking of apps in a paged, pull-to-refresh RecyclerView whose rows come
 * from RankingViewModel, and reacts to subscribe, login, purchase, permission and third-party-link
 * events that touch those rows. createView must build the views and adapter first, then attach
 * listeners and read the arguments, because readArguments configures the adapter and the helper
 * that initViews and createHelper created. Data flows from loadData or a refresh into refreshData
 * and requestData, then back through appListObserver into showAppList. showAppList numbers each
 * row's position, and the subscribe, login and download-replay handlers later use that number as
 * an index into both the adapter and the view model's cached list. The appListObserver and the
 * login event subscription are attached in onVisible and removed in onInvisible, while the
 * broadcast receivers and the subscribe-event subscription live from view creation until
 * onDestroyView.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.Manifest;
import com.galtenor.kxqp.bitmap.ui.intercept.SubscribeInterceptor;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.mibelor.bytedancebi.bean.BiEventPermission;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.AppInfoCallback;
import com.galtenor.kxqp.bitmap.ui.SubscribeDialogHelper;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.download.DisposableCallback;
import com.galtenor.kxqp.gs.download.ThirdLinkCallback;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.newappstore.ui.PayWayPopup;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.feedback.ShowFeedbackResultDialog;
import com.galtenor.kxqp.gs.ui.gaccount.receive.GoogleAccountLoginUploadHelper;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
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
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.task.store.common.ScrollableLazyLoadFragment;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.util.ThirdLinkJumper;

import io.github.prototypez.service.account.request.LoginRequest;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lazy-loading ranking page: the superclass calls loadData for the first fetch, and this class
 * implements View.OnClickListener only to pass clicks to the tracker in onClick.
 */
public class RankingRecyclerFragment extends ScrollableLazyLoadFragment implements View.OnClickListener {
    public boolean exposed = false;
    /**
     * Created by createHelper before the adapter so it can be passed to the adapter. It is
     * switched to mode 1 for the add-game flow, and onDestroyView releases it and sets it to null,
     * so nothing may touch it after the view is destroyed.
     */
    private GameIconLoader rankingHelper;
    private Handler mainHandler;
    private View rootView;
    private RelativeLayout rankingContainer;
    private TextView noDataView;
    private TextView promptView;
    private View tryAgainView;
    protected SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Built in initViews. Its item index matches GaltenorAppInfo.position as numbered by
     * showAppList, which the subscribe handlers and clickDownloadButton rely on.
     */
    protected RankingRecyclerAdapter adapter;

    //数据源
    /**
     * 应用标签id
     */
    private String categoryId;
    /**
     * 提示语
     */
    String promptText;
    /**
     * 在启动页展示
     */
    boolean showInLaunchPage;
    /**
     * Read from the "NOT_NEED_INSTALL_STYLE" argument, default false.
     */
    boolean notNeedInstallStyle;
    /**
     * 是否通过加游戏调用
     */
    boolean fromAddGame;

    /**
     * Copy of the last list passed to showAppList, made with AppRepository.copyParcelables.
     * buyStateObserver rewrites isBuy on these copies and then submits yet another copy, so the
     * adapter always receives a new list instance.
     */
    private List<GaltenorAppInfo> appInfoList;
    /**
     * Cleared on every refreshData so no entry outlives a reload.
     */
    private Map<String, Integer> positionMap = new HashMap<>();
    /**
     * True while the list is dragging or settling; onCalledScrollToTop refuses to jump while it is
     * set.
     */
    private boolean isScrolling = false;
    //分页加载框架
    private boolean hasMore = true;
    private long lastRequestTime = 0;

    private String sourceTag;
    /**
     * Horizontal padding from the "padding" argument, applied to the left and right of
     * rankingContainer only in the add-game flow.
     */
    int padding = 0;

    //MVVM ViewModel
    private RankingViewModel viewModel;

    /**
     * The hosting activity, captured at the start of createView; it is null before that, which is
     * why updateNoDataText checks it.
     */
    private Context context;

    /**
     * Set by the scroll listener right after it calls loadMore and cleared when showAppList
     * receives the next list. While set, it stops repeated page requests and blocks scroll-to-top.
     */
    private boolean isLoadingMore = false;
    /**
     * Defaults to "ranking" and is replaced by the "source_from" argument in initViews. It goes
     * into the adapter, every list request and the detail page opened after login, and it selects
     * the statistics call for third-party links.
     */
    private String sourceFrom = "ranking";

    /**
     * Singleton fetched in initCompliance at the end of readArguments; its listener is removed in
     * onDestroyView.
     */
    private ComplianceManager complianceManager;

    /**
     * isVisibleToUser and wasInvisible let onResume and onPause call onVisible or onInvisible only
     * when the state actually changes, so the list observer and login subscription are not
     * attached twice.
     */
    private boolean isVisibleToUser = false;

    private boolean wasInvisible = false;
    /**
     * The third-party link dialog currently on screen, or null; its dismiss listener sets it back
     * to null.
     */
    private ThirdLinkDialog thirdLinkDialog;

    /**
     * 是否登陆后刷新
     */
    public boolean needRefreshAfterLogin = false;
    /**
     * subscribeDisposable lives from bindListeners to onDestroyView, loginDisposable from
     * onVisible to onInvisible, and thirdLinkDisposable from onResume to onPause, the last only
     * for category "5".
     */
    private Disposable subscribeDisposable;
    private Disposable loginDisposable;
    private Disposable thirdLinkDisposable;
    /**
     * From the "isSecondActivity" argument; passed to the adapter as its second-page flag.
     */
    private boolean isSecondActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Without a network connection it hides the no-data text and shows the retry view instead of
     * requesting; otherwise it starts a full refresh. It returns false in both branches.
     */
    @Override
    protected boolean loadData() {
        Log.d(RankingRecyclerFragment.class.getSimpleName(), String.format("RankingRecyclerFragment/loadData:thread(%s)", Thread.currentThread().getName()));
        if(!NetworkStateUtils.isNetworkConnected(getActivity())) {
            noDataView.setVisibility(View.GONE);
            tryAgainView.setVisibility(View.VISIBLE);
        }else {
            refreshData();
        }
        return false;
    }

    /**
     * Order matters here: context and the helper exist before initViews builds the adapter, the
     * view model is initialised with both repositories before any request, and readArguments runs
     * last because it configures the adapter and the view that initViews created.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(RankingRecyclerFragment.class.getSimpleName(), String.format("RankingRecyclerFragment/createView:thread(%s)", Thread.currentThread().getName()));
        context = getActivity();
        mainHandler = new Handler(Looper.getMainLooper());
        rankingHelper = createHelper();
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Scoped to this fragment with ViewModelProviders.of(this), so the same RankingViewModel
        // instance is returned for this fragment and its LiveData can outlive a single view.
        viewModel = ViewModelProviders.of(this).get(RankingViewModel.class);
        viewModel.init(RankingRepository.getInstance(getContext()), AppRepository.getInstance(getContext()), context.getApplicationContext());
        initViews(rootView);
        bindListeners();
        readArguments();
        // The parameter hasMore shadows the field, so the field is written through
        // RankingRecyclerFragment.this. A false value ends paging and marks the adapter footer as
        // done until the next refreshData sets hasMore back to true; a true value changes nothing.
        viewModel.getLoadState().observe(this, new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean hasMore) {
                Log.d(RankingRecyclerFragment.class.getSimpleName(), String.format("RankingRecyclerFragment/getLoadState onChanged:thread(%s) hasMore(%s)"
                        , Thread.currentThread().getName(), hasMore));
                if(!hasMore) {
                    RankingRecyclerFragment.this.hasMore = false;
                    adapter.markLoadingDone();
                }
            }
        });
        // Order helper used by the pay dialog's selections; released in onDestroyView.
        goodsOrderHelper = new BannerListener(context);
        // Buy state is only observed when the feature is enabled. The observer does nothing until
        // showAppList has stored a non-empty appInfoList.
        if (GSUtil.isBuyStateEnabled(context)) {
            viewModel.getBuyState().observe(this, buyStateObserver);
        }
        // The receiver listens for "<package>.user_login_in" on the activity context.
        // onDestroyView unregisters it through the same context, so both calls must keep using the
        // same object.
        IntentFilter loginInFilter = new IntentFilter();
        loginInFilter.addAction(context.getPackageName() + ".user_login_in");
        context.registerReceiver(loginInReceiver, loginInFilter);
        return rootView;
    }

    /**
     * Expects non-null arguments, since getArguments is read without a check. Category ids "8" and
     * "3" turn on the play count, and "5" hides the size. The adapter must already exist, which is
     * why this runs after initViews.
     */
    protected void readArguments() {
        Bundle arguments = getArguments();
        categoryId = arguments.getString("category_id");
        promptText = arguments.getString("prompt_text");
        promptText = arguments.getString("prompt_text");
        padding = arguments.getInt("padding");
        showInLaunchPage = arguments.getBoolean("showInLaunchPage", false);
        //删除分割线和行号
        boolean hideFirstLine = arguments.getBoolean("hideFirstLine", false);
        boolean hideNumber = arguments.getBoolean("hideNumber", false);
        fromAddGame = arguments.getBoolean("from_add_game", false);
        notNeedInstallStyle = arguments.getBoolean("NOT_NEED_INSTALL_STYLE", false);
        isSecondActivity = arguments.getBoolean("isSecondActivity",false);
        if (!StringUtils.isEmpty(categoryId) && (categoryId.equals("8") || categoryId.equals("3"))) {
            adapter.setShowPlayCount(true);
        }

        if (TextUtils.equals(categoryId, "5")) {
            adapter.setHideSize(true);
        }
        if (adapter != null) {
            adapter.setRankType(categoryId);
            adapter.setSecondPage(isSecondActivity);
        }

        // The add-game layout looks up the container view, puts the icon helper in mode 1 and pads
        // the container horizontally; the header divider and rank numbers follow the hideFirstLine
        // and hideNumber arguments.
        if(fromAddGame) {
            rankingContainer = (RelativeLayout) ViewUtils.findView("rv_ranking", rootView);
            rankingHelper.setMode(1);
            rankingContainer.setPadding(padding, 0, padding, 0);
            if (adapter != null) {
                adapter.setHideHeaderDivider(hideFirstLine);
                adapter.setShowRankNumber(!hideNumber);
            }
        }

        // Registers the compliance listener and sets the initial no-data text, which needs
        // noDataView from initViews.
        initCompliance();
    }

    /**
     * A second receiver on the activity handles both the login-in and login-out actions of this
     * package; either one triggers refreshData. onDestroyView unregisters it from the same
     * activity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //登录状态发生变化
        IntentFilter loginFilter = new IntentFilter(context.getPackageName() + ".user_login_in");
        loginFilter.addAction(context.getPackageName() + ".user_login_out");
        getActivity().registerReceiver(loginBroadcastReceiver, loginFilter);
    }

    /**
     * 刷新列表，重置数据
     */
    private void refreshData() {
        Log.d(RankingRecyclerFragment.class.getSimpleName(), String.format("RankingRecyclerFragment/initData:thread(%s)", Thread.currentThread().getName()));
        adapter.markLoading();
        hasMore = true;
        positionMap.clear();
        noDataView.setVisibility(View.GONE);
        viewModel.reset();
        refreshLayout.setRefreshing(true);
        requestData();
    }

    /**
     * Both the first page and every later page go through this one call; only refreshData resets
     * the view model beforehand. Subclasses can override it to load differently.
     */
    protected void requestData() {
        viewModel.loadRankingList(categoryId, showInLaunchPage, sourceFrom);
    }

    /**
     * The pull-to-refresh colour follows the theme colour when ThemeColors enables it and
     * otherwise uses a fixed green. Change animations are turned off so that notifyItemChanged,
     * used when a subscribe state changes, redraws the row without a cross-fade.
     */
    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) ViewUtils.findView("ptrv_refresh", view);
        if(ThemeColors.useThemeColor(context)) {
            refreshLayout.setColorSchemeColors(ThemeColors.themeColor);
        }else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        recyclerView = (RecyclerView) ViewUtils.findView("listView", view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        tryAgainView = ViewUtils.findView("tv_try", view);
        noDataView = (TextView) ViewUtils.findView("tv_no_data", view);

        promptView = (TextView) ViewUtils.findView("tv_prompt_text", view);

        // The source is read here, not in readArguments, because the adapter constructor below
        // needs it.
        if(getArguments() != null) {
            sourceFrom = getArguments().getString("source_from", "ranking");
        }

        // The adapter gets a copy of the page descriptor plus the fragment's disposable container,
        // view tracker, exposure flag, pay listener, third-link callback, download disposable
        // callback and permission callback. Those callbacks are the fields defined further down.
        adapter = new RankingRecyclerAdapter(getActivity(), sourceFrom, rankingHelper, mPageDes.copy());
        adapter.setDisposable(mCompositeDisposable);
        adapter.setViewTracker(mViewTrackerRxBus);
        adapter.setGridMode(exposure);
        adapter.setNewStoreStyle(goodsPayCallback);
        adapter.setDownloadManager(thirdLinkCallback);
        adapter.setDownloadObserver(downloadCallback);
        adapter.setPermissionCallback(permissionCallback);
        recyclerView.setAdapter(adapter);
        sourceTag = "ddd";
    }

    /**
     * Wires paging on scroll, pull-to-refresh, the retry button and the app-wide subscribe-event
     * stream.
     */
    private void bindListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle counts as scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                }else {
                    isScrolling = true;
                }
                // Paging fires when the list comes to rest with the last adapter item visible. For
                // example, with 20 items, a last visible position of 19 loads more and 18 does
                // nothing. isLoadingMore then blocks further calls until showAppList clears it.
                if(!isLoadingMore) {
                    if (hasMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int lastVisiableItem = layoutManager.findLastVisibleItemPosition();
                        if (adapter.getItemCount() - 1 == lastVisiableItem) {
                            loadMore();
                            isLoadingMore = true;
                        }
                    }
                }
            }
        });

        // With no network the pull gesture shows a toast and stops the spinner at once, because no
        // request will come back to stop it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkStateUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                    hideRefreshing();
                } else {
                    refreshData();
                }
            }
        });

        // Retry is debounced. It hides the retry view and starts the spinner before refreshing,
        // and only shows a toast when still offline.
        tryAgainView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (!NetworkStateUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                } else {
                    refreshLayout.setRefreshing(true);
                    tryAgainView.setVisibility(View.GONE);
                    refreshData();
                }
            }
        });

        // Subscribe events carry an app whose position indexes both the adapter and the view
        // model's cached list. Both are updated, so a later resubmission from the cache keeps the
        // new state, and only that row is redrawn. Errors are only logged.
        subscribeDisposable = RxBus.getInstance().toObservable(SubscribeInterceptor.SubscribeEvent.class).subscribe(new Consumer<SubscribeInterceptor.SubscribeEvent>() {
            @Override
            public void accept(SubscribeInterceptor.SubscribeEvent appInfoEvent) throws Exception {
                onSubscribeEvent(appInfoEvent);
            }
            public void onSubscribeEvent(SubscribeInterceptor.SubscribeEvent appInfoEvent) {
                GaltenorAppInfo galtenorAppInfo = appInfoEvent.getAppInfo();
                Log.e("RankingRecyclerFragment", "SubscribeInterceptor/accept appInfo:" + galtenorAppInfo);
                if (adapter != null && adapter.getItemAt(galtenorAppInfo.position) != null) {
                    adapter.getItemAt(galtenorAppInfo.position).setSubscribeState(galtenorAppInfo.subscribeState);
                    if (viewModel != null && viewModel.getCachedAppList().get(galtenorAppInfo.position) != null) {
                        viewModel.getCachedAppList().get(galtenorAppInfo.position).setSubscribeState(galtenorAppInfo.subscribeState);
                    }
                    adapter.notifyItemChanged(galtenorAppInfo.position);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onSubscribeError(throwable);
            }
            public void onSubscribeError(Throwable throwable) throws Exception {
                Log.e("RankingRecyclerFragment", "RankingRecyclerFragment/accept:" + throwable.toString());
            }
        });
    }

    /**
     * Each resume shows the prompt only when promptText is non-empty and uploads user action 145.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(RankingRecyclerFragment.class.getSimpleName(), String.format("RankingRecyclerFragment/onResume:thread(%s) mCategoryId(%s)", Thread.currentThread().getName(), categoryId));
        ViewUtils.setVisibility(promptView, TextUtils.isEmpty(promptText)? View.GONE: View.VISIBLE);
        ViewUtils.setText(promptView, promptText, "");
        StatisticsGS.getInstance().uploadUserAction(context, 145);

        //GP游戏订阅成功后回到Ranking界面时的处理
        if (GooglePlayInterceptor.subscribeSucceeded) {
            GooglePlayInterceptor.subscribeSucceeded = false;
            String packageName = SharedPrefsHelper.getInstance(context, "sp_config").getString("_sp_key_gp_game_op_subscribe_success", "");
            if (!TextUtils.isEmpty(packageName)) {
                SharedPrefsHelper.getInstance(context, "sp_config").putString("_sp_key_gp_game_op_subscribe_success", "");
                int adapterItemCount = adapter.getItemCount();
                for (int i = 0; i < adapterItemCount; i++) {
                    GaltenorAppInfo itemData = adapter.getItemAt(i);
                    if (itemData != null && TextUtils.equals(itemData.getAppPackageName(), packageName)) {
                        Log.d("RankingRecyclerFragment", "onResume: itemData::" + itemData);
                        loginHelper = new com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor(context);
                        loginHelper.showSubscribeDialog(itemData, loginCallback);
                        break;
                    }
                }
            }
        }

        // Resubscribes on every resume; onPause disposes it.
        observeSubscribeEvents();

        // Only reads the flag and shows the processing dialog; the flag is not reset here.
        if (SharedPrefsHelper.getInstance(context, "sp_config").getBoolean("sp_key_is_back_from_add_friends_mini_program", false)) {
            SubscribeDialogHelper.showProcessingDialog(context);
        }

        // Covers returning to a page that is already selected: visibility work runs only if
        // onVisible has not already run.
        if(getUserVisibleHint() && !isVisibleToUser) {
            onVisible();
        }
    }

    /**
     * Only category "5" listens. The stream is sticky, so a package name posted while the page was
     * paused is delivered on the next resume. After the first matching row is marked with state 1,
     * updated in both the adapter and the cached list and redrawn, the sticky value is removed so
     * the success dialog is not shown again.
     */
    private void observeSubscribeEvents() {
        if (TextUtils.equals(categoryId, "5")) {
            thirdLinkDisposable = RxBus.getInstance().toObservableSticky(com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor.StringHolder.class).subscribe(new Consumer<com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor.StringHolder>() {
                @Override
                public void accept(com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor.StringHolder packageEvent) throws Exception {
                    onSubscribeSuccess(packageEvent);
                }

                public void onSubscribeSuccess(com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor.StringHolder packageEvent) throws Exception {
                    if (packageEvent != null && !TextUtils.isEmpty(packageEvent.getValue())) {
                        String packageName = packageEvent.getValue();
                        if (adapter != null) {
                            int count = adapter.getItemCount();
                            for (int i = 0; i < count; i++) {
                                GaltenorAppInfo itemData = adapter.getItemAt(i);
                                if (itemData != null && TextUtils.equals(itemData.appPackageName, packageName)) {
                                    itemData.setSubscribeState(1);
                                    adapter.getItemAt(itemData.position).setSubscribeState(itemData.subscribeState);
                                    viewModel.getCachedAppList().get(itemData.position).setSubscribeState(itemData.subscribeState);
                                    adapter.notifyItemChanged(itemData.position);
                                    SubscribeDialogHelper.showSubscribeSuccessDialog(context, itemData, true);
                                    RxBus.getInstance().removeSticky(com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor.StringHolder.class);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Disposes the category "5" subscription and leaves visibility exactly once, mirroring
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(RankingRecyclerFragment.class.getSimpleName(), String.format("RankingRecyclerFragment/onPause:thread(%s) mCategoryId(%s)", Thread.currentThread().getName(), categoryId));
        if (TextUtils.equals(categoryId, "5")) {
            if (thirdLinkDisposable != null && !thirdLinkDisposable.isDisposed()) {
                thirdLinkDisposable.dispose();
            }
        }
        if (getUserVisibleHint() && !wasInvisible) {
            onInvisible();
        }
    }

    /**
     * The list observer is attached only while visible, and since LiveData hands a newly active
     * observer its current value, returning to the page redraws the latest list. Login events are
     * also handled only while visible.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        isVisibleToUser = true;
        wasInvisible = false;
        Log.d("reportonVisible", Log.getStackTraceString(new Throwable()));
        BiUploadHelper.getInstance().reportPage(mPageDes);
        viewModel.getAppList().observe(this, appListObserver);
        loginDisposable = RxBus.getInstance().toObservable(SubscribeInterceptor.LoginEvent.class).subscribe(new Consumer<SubscribeInterceptor.LoginEvent>() {
            @Override
            public void accept(SubscribeInterceptor.LoginEvent loginEvent) throws Exception {
                onLoginEvent(loginEvent);
            }

            public void onLoginEvent(SubscribeInterceptor.LoginEvent loginEvent) throws Exception {
                if (loginEvent != null && !TextUtils.isEmpty(loginEvent.getMsg())) {
                    // "login_op_message_from_ranking" opens login with flag 4 and request code 2,
                    // and onActivityResult then repeats the row's download click.
                    // "login_gp_message" only acts in exposure mode and remembers the app, which
                    // "login_gp_success" later uses to repeat the click.
                    // "login_gp_for_op_subscribe" marks needRefreshAfterLogin and opens login with
                    // flag 6 and request code 5.
                    switch (loginEvent.getMsg()) {
                        case "login_op_message_from_ranking":
                            Bundle loginBundle = new Bundle();
                            loginBundle.putInt("flag", 4);
                            loginBundle.putParcelable("appInfo", loginEvent.getAppInfo());
                            RouterServices.accountRouter.invokeLoginWithBundle(RankingRecyclerFragment.this, 2, loginBundle);
                            break;

                        case "login_gp_message":
                            if (exposure) {
                                pendingAppInfo = loginEvent.getAppInfo();
                                GoogleAccountHelper.showPreAddAccountDialog((FragmentActivity) context, loginEvent.getAppInfo());
                            }
                            break;

                        case "login_gp_success":
                            if (pendingAppInfo != null) {
                                clickDownloadButton(pendingAppInfo);
                            }
                            break;
                        case "login_gp_for_op_subscribe":
                            needRefreshAfterLogin = true;
                            Bundle loginSubscribeBundle = new Bundle();
                            loginSubscribeBundle.putInt("flag", 6);
                            loginSubscribeBundle.putParcelable("appInfo", loginEvent.getAppInfo());
                            RouterServices.accountRouter.invokeLoginWithBundle(RankingRecyclerFragment.this, 5, loginSubscribeBundle);
                            break;
                    }
                }
            }
        }, new ErrorConsumer());
        Log.d(RankingRecyclerFragment.class.getSimpleName(), String.format("RankingRecyclerFragment/onVisible:thread(%s) mCategoryId(%s)", Thread.currentThread().getName(), categoryId));
    }

    /**
     * Undoes onVisible: list updates stop reaching this fragment and login events are no longer
     * handled.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        wasInvisible = true;
        isVisibleToUser = false;
        viewModel.getAppList().removeObserver(appListObserver);
        if (loginDisposable != null && !loginDisposable.isDisposed())
            loginDisposable.dispose();
        Log.d(RankingRecyclerFragment.class.getSimpleName(), String.format("RankingRecyclerFragment/onInvisible:thread(%s) mCategoryId(%s)", Thread.currentThread().getName(), categoryId));
    }

    /**
     * Jumps to the top only when the list is at rest and no page is loading, so it does not fight
     * a fling or a pending append.
     */
    @Override
    public void onCalledScrollToTop() {
        super.onCalledScrollToTop();
        if(!isScrolling && !isLoadingMore) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Releases everything acquired for the view: the icon helper, the compliance listener, the
     * order helper, the subscribe-event subscription and both broadcast receivers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rankingHelper.release();
        rankingHelper = null;
        complianceManager.removeListener(complianceCallback);
        if (goodsOrderHelper != null) {
            goodsOrderHelper.release();
        }
        if (subscribeDisposable != null && !subscribeDisposable.isDisposed()) {
            subscribeDisposable.dispose();
        }
        getActivity().unregisterReceiver(loginBroadcastReceiver);
        context.unregisterReceiver(loginInReceiver);
    }

    /**
     * The layout is resolved by name at run time; subclasses may override it to supply another
     * layout.
     */
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId(context, "ranking_fragment_recycler");
    }

    /**
     * Overridable factory; createView calls it after context is set and before initViews, because
     * the adapter constructor needs it.
     */
    public GameIconLoader createHelper() {
        return new GameIconLoader(this, context);
    }

    //分页加载
    private void loadMore() {
        if(!NetworkStateUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
        }else {
            requestData();
        }

    }

    /**
     * A null or empty list shows the no-data text, whose wording depends on the compliance
     * connection. Otherwise each item is numbered by its index, so a three-item list gets
     * positions 0, 1 and 2. If copying fails, appInfoList keeps its previous value. The list
     * itself is always submitted, and isLoadingMore is cleared so paging can fire again.
     */
    public void showAppList(List<GaltenorAppInfo> newAppInfoList) {
        tryAgainView.setVisibility(View.GONE);
        if(newAppInfoList == null || newAppInfoList.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            if (complianceManager != null) {
                noDataView.setText(complianceManager.isConnected() ? ResourceUtil2.getString(context, "compliance_content_notice_text") : ResourceUtil2.getString(context, "no_content"));
            }
        }else {
            Log.d(RankingRecyclerFragment.class.getSimpleName(), String.format("RankingRecyclerFragment/setNewData:thread(%s) appInfoList(%s)", Thread.currentThread().getName()
                    , newAppInfoList.size()));
            noDataView.setVisibility(View.GONE);
            int i = 0;
            for (GaltenorAppInfo appInfo : newAppInfoList) {
                appInfo.position = i;
                i++;
            }
        }
        if (newAppInfoList == null) {
            appInfoList = null;
        }else {
            // 将 newAppInfoList 备份，如果不备份，在修改 newAppInfoList 里面的数据时，appInfo 也会同样被修改。
            try {
                appInfoList = AppRepository.copyParcelables(newAppInfoList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adapter.submitList(newAppInfoList);
        isLoadingMore = false;
    }

    /**
     * Stops the pull-to-refresh spinner; called when a list arrives or a refresh is refused while
     * offline.
     */
    public void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    //========================订阅UI状态(START)======================
    public BannerListener goodsOrderHelper;
    /**
     * Builds a package-to-purchase map, where a later duplicate package replaces an earlier one,
     * and sets isBuy to 1 or 0 on each stored row. For example, rows a and b with a purchase
     * record only for a give a.isBuy = 1 when isBuy(context) is true, and b.isBuy = 0. An empty or
     * null result sets every isBuy to 0. Either way a fresh copy is submitted so the adapter sees
     * a new list.
     */
    private Observer<List<AppBuyBean>> buyStateObserver = new Observer<List<AppBuyBean>>() {
        @Override
        public void onChanged(List<AppBuyBean> appInfos) {
            LogUtil.d(RankingRecyclerFragment.class.getSimpleName(), String.format("onChanged RankingRecyclerFragment/onChanged:thread(%s)", Thread.currentThread().getName()));
            if (appInfos != null && appInfos.size() != 0) {
                if (adapter != null && appInfoList != null && appInfoList.size() > 0) {
                    Map<String, AppBuyBean> appBuyBeanMap = new HashMap<>();
                    for (int i = 0; i < appInfos.size(); i++) {
                        AppBuyBean appBuyBean = appInfos.get(i);
                        appBuyBeanMap.put(appBuyBean.packageName, appBuyBean);
                        LogUtil.d(RankingRecyclerFragment.class.getSimpleName(), "onChanged RankingRecyclerFragment appBuyBean:" + appBuyBean);
                    }
                    for (GaltenorAppInfo galtenorAppInfo : appInfoList) {
                        if (appBuyBeanMap.containsKey(galtenorAppInfo.getAppPackageName())) {
                            AppBuyBean appBuyBean = appBuyBeanMap.get(galtenorAppInfo.getAppPackageName());
                            appBuyBean.initData();
                            LogUtil.d(RankingRecyclerFragment.class.getSimpleName(), "onChanged RankingRecyclerFragment 1 appBuyBean:" + appBuyBean);
                            galtenorAppInfo.isBuy = appBuyBean.isBuy(context) ? 1 : 0;
                            LogUtil.d(RankingRecyclerFragment.class.getSimpleName(), "onChanged RankingRecyclerFragment 2 galtenorAppInfo:" + galtenorAppInfo);
                        } else {
                            galtenorAppInfo.isBuy = 0;
                            LogUtil.d(RankingRecyclerFragment.class.getSimpleName(), "onChanged RankingRecyclerFragment 3 galtenorAppInfo:" + galtenorAppInfo);
                        }
                    }
                    List<GaltenorAppInfo> newAppInfoList = AppRepository.copyParcelables(appInfoList);
                    adapter.submitList(newAppInfoList);
                }
            }else {
                LogUtil.d(RankingRecyclerFragment.class.getSimpleName(), String.format("onChanged  RankingRecyclerFragment NULL /onChanged:thread(%s)", Thread.currentThread().getName()));
                if (adapter != null && appInfoList != null && appInfoList.size() > 0) {
                    for (GaltenorAppInfo galtenorAppInfo : appInfoList) {
                        LogUtil.d(RankingRecyclerFragment.class.getSimpleName(), "onChanged RankingRecyclerFragment NULL 1 galtenorAppInfo:" + galtenorAppInfo);
                        galtenorAppInfo.isBuy = 0;
                        LogUtil.d(RankingRecyclerFragment.class.getSimpleName(), "onChanged RankingRecyclerFragment NULL 2 galtenorAppInfo:" + galtenorAppInfo);
                    }
                    List<GaltenorAppInfo> newAppInfoList = AppRepository.copyParcelables(appInfoList);
                    adapter.submitList(newAppInfoList);
                }
            }
        }
    };

    /**
     * Each delivered list stops the spinner and is shown. After a login started by the subscribe
     * flow, the adapter's pending click is performed once, and then the flag is cleared.
     */
    private Observer<List<GaltenorAppInfo>> appListObserver = new Observer<List<GaltenorAppInfo>>() {
        @Override
        public void onChanged(List<GaltenorAppInfo> galtenorAppInfos) {
            Log.d(RankingRecyclerFragment.class.getSimpleName(), String.format("RankingRecyclerFragment/onChanged:thread(%s) mAppListObserver", Thread.currentThread().getName()));
            hideRefreshing();
            showAppList(galtenorAppInfos);
            if (needRefreshAfterLogin) {
                adapter.performPendingClick();
                needRefreshAfterLogin = false;
            }
        }
    };

    /**
     * The app waiting for the account step in exposure mode; the "login_gp_success" event repeats
     * its download click.
     */
    private GaltenorAppInfo pendingAppInfo;

    /**
     * Set just before login starts and consumed once by loginInReceiver.
     */
    GaltenorAppInfo pendingLoginAppInfo;
    private com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor loginHelper;

    /**
     * Used as the subscribe dialog's callback: it remembers the app and opens the account login,
     * leaving loginInReceiver to continue once login succeeds.
     */
    private AppInfoCallback loginCallback = new AppInfoCallback() {

        @Override
        public void accept(GaltenorAppInfo galtenorAppInfo) {
            pendingLoginAppInfo = galtenorAppInfo;
            //去登陆
            LoginRequest loginRequest = new LoginRequest.Builder(RankingRecyclerFragment.this).build();
            RouterServices.accountRouter.invokeLogin(loginRequest);
        }
    };

    /**
     * When a login broadcast arrives while an app is pending, it opens that app's detail page with
     * this page's source and clears the pending app, so the detail page opens only once.
     */
    BroadcastReceiver loginInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pendingLoginAppInfo != null) {
                AppDetailActivity.start(RankingRecyclerFragment.this.context,
                        pendingLoginAppInfo.getAppPackageName(), sourceFrom);
                pendingLoginAppInfo = null;
            }
        }
    };

    //========================订阅UI状态(END)======================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 handles the account-add result: success passes the result to the
        // activity, schedules a region switch 200 ms later, starts the account service with the
        // "<package>.google.account.add.success" action, and uploads the login when enabled.
        // Cancel applies any stored pre-account config once and then clears it. Codes 2 and 5
        // return from the login requests sent by onVisible, and each checks its flag before
        // acting.
        Log.e("RankingRecyclerFragment", "[data: " + data + ",code:" + resultCode + "]");
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().setResult(Activity.RESULT_OK, data);
                    Message message = toastHandler.obtainMessage(1);
                    toastHandler.sendMessageDelayed(message, 200);
                    try {
                        Intent intent = new Intent();
                        String myPackageName = context.getPackageName();
                        ComponentName componentName = new ComponentName(myPackageName, "com.galtenor.kxqp.gs.service.CustomIntentService");
                        intent.setComponent(componentName);
                        intent.setAction(myPackageName+".google.account.add.success");
                        context.startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(GSUtil.isGAccountReceiverEnabled(context)) {
                        GoogleAccountLoginUploadHelper.getInstance(context).uploadGoogleAccountLogin();
                    }
                } else if(resultCode == Activity.RESULT_CANCELED) {
                    SharedPrefsHelper preAccount = SharedPrefsHelper.getInstance(context, "sp_pre_account_config");
                    String config = preAccount.getString("sp_pre_account_config", "");
                    LogUtil.i(RankingRecyclerFragment.class.getSimpleName(), "onActivityResult: ----config: " + config);
                    if (!TextUtils.equals(config, "")) {
                        GSUtil.handleAccountConfig(context, 0, config);
                        preAccount.putString("sp_pre_account_config", "");
                    }
                }
                break;
            case 2:
                // -1 equals Activity.RESULT_OK; flag 4 marks the download-login request, and the
                // returned app's button is clicked again.
                if (-1 == resultCode && data.getExtras() != null && data.getExtras().getInt("flag", 0) == 4) {
                    clickDownloadButton((GaltenorAppInfo) data.getParcelableExtra("appInfo"));
                }
                break;
            case 5:
                // Flag 6 marks the subscribe login; the dialog reopens only if onResume has
                // already created loginHelper.
                if (-1 == resultCode && data.getExtras() != null && data.getExtras().getInt("flag", 0) == 6) {
                    GaltenorAppInfo galtenorAppInfo = data.getExtras().getParcelable("appInfo");
                    if (galtenorAppInfo != null && loginHelper != null) {
                        loginHelper.showSubscribeDialog(galtenorAppInfo, loginCallback);
                    }
                }
                break;
        }
    }

    /**
     * Converts the adapter position into a child index by subtracting the first visible position;
     * for example, position 7 with first visible 5 gives child 2. A row above the visible range,
     * or one with no laid-out child, is ignored, and only an ItemViewHolder gets its switch button
     * clicked.
     */
    private void clickDownloadButton(GaltenorAppInfo galtenorAppInfo) {
        if (galtenorAppInfo != null && recyclerView.getLayoutManager() != null) {
            int listPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (galtenorAppInfo.position - listPosition >= 0) {
                View itemView = recyclerView.getChildAt(galtenorAppInfo.position - listPosition);
                if (itemView == null) {
                    return;
                }
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(itemView);
                if (vh instanceof RankingRecyclerAdapter.ItemViewHolder) {
                    ((RankingRecyclerAdapter.ItemViewHolder) vh).switchButton.performClick();
                }
            }
        }
    }

    /**
     * Main-looper handler; message 1, sent with a delay after a successful account add, starts the
     * asynchronous region switch.
     */
    private Handler toastHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                GoogleAccountHelper.switchRegionAsync(context, "RankingRecyclerFragment");
            }
        }
    };
    /**
     * Opens a dialog listing the third-party links the adapter found. The field is reset to null
     * on dismiss, so a non-null value means a dialog is still showing.
     */
    private ThirdLinkCallback thirdLinkCallback = new ThirdLinkCallback<List<ThirdLink>>() {
        @Override
        public void onResult(List<ThirdLink> thirdLinkList) {
            thirdLinkDialog = new ThirdLinkDialog(context, thirdLinkList, thirdLinkClickListener);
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
     * The request code records the rationale flag, 1 with it and 0 without, and
     * onRequestPermissionsResult reacts differently to the two. The actual request is wrapped in a
     * runnable handed to PermissionUtil.requestWithGuide.
     */
    private final PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {
        @Override
        public void onRequest(boolean rationale) {
            final Runnable requestTask = new Runnable() {
                @Override
                public void run() {
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    int requestCode = 0;
                    if (rationale) {
                        requestCode = 1;
                    }
                    RankingRecyclerFragment.this.requestPermissions(permissions, requestCode);
                }
            };
            PermissionUtil.requestWithGuide(context, requestTask, rationale);
        }
    };

    /**
     * Download subscriptions started by the adapter are collected through the inherited
     * addDisposable.
     */
    private DisposableCallback downloadCallback = new DisposableCallback() {
        @Override
        public void onSubscribe(Disposable disposable) {
            addDisposable(disposable);
        }
    };

    /**
     * Dismisses the link dialog first, then opens the chosen ThirdLink. From the detail-page
     * source it tracks a fixed click; otherwise it reports the package with a 1-based rank,
     * position + 1, so row 0 reports 1, and adds the category as an integer only when categoryId
     * is all digits.
     */
    private ItemClickListener thirdLinkClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, final Object data, final int position) {
            LogUtil.d(RankingRecyclerFragment.class.getSimpleName(), "setThirdLinkView onClick position:" + position + " data != null :" + (data != null));
            if (data != null) {
                LogUtil.d(RankingRecyclerFragment.class.getSimpleName(), "setThirdLinkView onClick position:" + position + " data instanceof ThirdLink :" + (data instanceof ThirdLink));
            }
            SharedPrefsHelper.getInstance(context, "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false);
            UserInfoHelper.getInstance().isRegistered(context);

            if(thirdLinkDialog != null) {
                thirdLinkDialog.dismiss();
            }

            final Runnable downloadRunnable = new Runnable() {
                @Override
                public void run() {
                    if (data != null && data instanceof ThirdLink) {
                        ThirdLink thirdLink = (ThirdLink) data;
                        LogUtil.d(RankingRecyclerFragment.class.getSimpleName(), "setThirdLinkView onClick position:" + position + " thirdLink:" + thirdLink);
                        if ("fromRankingActivity".equals(sourceFrom)) {
                            StatisticsManager2.getInstance().trackClick(context, 145000, 2, "从详情页进入榜单三方下载链接点击");
                        } else {
                            if(!TextUtils.isEmpty(thirdLink.pkgName) && TextUtils.isDigitsOnly(categoryId)) {
                                StatisticsManager2.getInstance().reportThirdLinkClickWithCategory(context, thirdLink.pkgName, thirdLink.sourceFromMarket, null, position + 1, 2, Integer.parseInt(categoryId));
                            }else if(!TextUtils.isEmpty(thirdLink.pkgName)) {
                                StatisticsManager2.getInstance().reportThirdLinkClick(context, thirdLink.pkgName, thirdLink.sourceFromMarket, null, position + 1, 2);
                            }
                        }
                        ThirdLinkJumper.openThirdLink(thirdLink, context, "RankingRecyclerFragment");
                    }
                }
            };

            // The time check wraps the open only when the channel is not special, the notice is
            // not disabled in global_config and the device is online; otherwise the link opens
            // directly.
            if (!ChannelUtil.isSpecialChannel(context)
                && !SharedPrefsHelper.getInstance(context, "global_config").getBoolean("sp_disable_time_error_not_notice", false)
                && NetworkStateUtils.isNetworkConnected(context)) {
                TimeErrorInterceptor clickGuardRunnable = new TimeErrorInterceptor(context, downloadRunnable);
                clickGuardRunnable.run();
            } else {
                downloadRunnable.run();
            }
        }
    };

    // ============ 合规化 show/hide ============
    private ComplianceManager.ConnectionListener complianceCallback = new ComplianceManager.ConnectionListener() {
        // Any compliance connection change rewrites the no-data text.
        @Override
        public void onStateChanged() {
            updateNoDataText();
        }
    };

    /**
     * Must run after initViews, because the first updateNoDataText call writes to noDataView.
     */
    private void initCompliance() {
        complianceManager = ComplianceManager.getInstance(context);
        complianceManager.addListener(complianceCallback);
        updateNoDataText();
    }

    /**
     * The connected state selects the compliance notice and otherwise the "no_data_click_get"
     * text. showAppList uses "no_content" for an empty result instead, so the text shown depends
     * on which of the two ran last.
     */
    private void updateNoDataText() {
        if (noDataView != null && context != null) {
            noDataView
                    .setText(complianceManager.isConnected() ? ResourceUtil2.getString(context, "compliance_content_notice_text") : ResourceUtil2.getString(context, "no_data_click_get"));
        }
    }

    // ============ 游戏订阅 ============
    /**
     * GP游戏订阅点击回调Listener
     */
    private BannerListener.GoodsPayListener goodsPayCallback = new BannerListener.GoodsPayListener() {
        // Builds the goods bean from the row's package, name and icon path, then asks for a
        // payment method.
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
     * Needs context to be an Activity, since the popup is built from it and anchored on its
     * content view. Pay type 1 pays directly, pay type 2 pays only when the "com.tencent.mm"
     * package is installed and otherwise shows a not-installed toast, and other types are ignored.
     * Both pay paths use goods type 6.
     */
    private void showPayDialog(final AppGoodsBean appGoodsBean, GaltenorAppInfo galtenorAppInfo) {
        PayWayPopup appPayDialog = new PayWayPopup((Activity) context, galtenorAppInfo);
        appPayDialog.setListener(new PayWayPopup.PayWaySelectListener() {
            @Override
            public void onPayWaySelected(View v, int payType) {
                switch (payType) {
                    case 1:
                        appGoodsBean.setPayMethod(1);
                        appGoodsBean.setGoodsType(6);
                        goodsOrderHelper.pay(appGoodsBean);
                        break;
                    case 2:
                        if (GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                            //微信
                            appGoodsBean.setPayMethod(2);
                            appGoodsBean.setGoodsType(6);
                            goodsOrderHelper.pay(appGoodsBean);
                        } else {
                            String notInstallWx = ResourceUtil2.getString(context, "share_sdk_not_install_wechat");
                            ToastUtil.showToast(context, notInstallWx);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        appPayDialog.show(((Activity) context).findViewById(android.R.id.content));
    }

    /**
     * After the superclass updates the inherited exposure flag, the adapter's grid mode is synced
     * to it; exposure does the same.
     */
    @Override
    public void disExposure() {
        super.disExposure();
        if(adapter != null) {
            adapter.setGridMode(exposure);
        }
    }

    @Override
    public void exposure() {
        super.exposure();
        if(adapter != null) {
            adapter.setGridMode(exposure);
        }
    }

    /**
     * Request codes 0 and 1 come from permissionCallback. On grant, code 1 shows the restart
     * dialog and runs the granted handling, while code 0 performs the adapter's pending click, and
     * both then remove the virtual SD directories. A denial that can still show a rationale only
     * shows a toast, and a denial that cannot shows the denied guide. Every path uploads a
     * storage-permission event marked success or failure.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 0:
            case 1:
            {
                boolean isSuccess = PermissionUtil.hasStoragePermission(context);
                boolean isRationale = PermissionUtil.shouldShowRationale(context);
                Log.d(RankingRecyclerFragment.class.getSimpleName(), "onRequestPermissionsResult: rationale:" + isRationale);
                if(isSuccess || isRationale) {
                    if(isSuccess) {
                        if (requestCode == 1) {
                            ShowFeedbackResultDialog.showRestartDialog(context, context.getPackageName());
                            PermissionUtil.handleGranted(context);
                        } else {
                            if (adapter != null) {
                                adapter.performPendingClick();
                            }
                        }
                        PlatSdk.removeAllVirtualSdDir(context);
                    } else {
                        Toast.makeText(context, R.string.please_open_storage_permission, Toast.LENGTH_SHORT).show();
                    }

                    //添加打点
                    BiEventPermission permission = new BiEventPermission();
                    permission.permission_type = "存储权限";
                    if (isSuccess) {
                        permission.is_succeed = "成功";
                    } else {
                        permission.is_succeed = "失败";
                    }
                    BiUploadHelper.getInstance().reportPermission(permission);
                }
                else {
                    PermissionUtil.showDeniedGuide(context);
                    //添加打点
                    BiEventPermission permission = new BiEventPermission();
                    permission.permission_type = "存储权限";
                    permission.is_succeed = "失败";
                    BiUploadHelper.getInstance().reportPermission(permission);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clicks are only forwarded to the tracker.
     */
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
    }

    /**
     * Login and logout both reload the list from its first state, because the rows can depend on
     * the account.
     */
    public BroadcastReceiver loginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(RankingRecyclerFragment.this.context.getPackageName() + ".user_login_in")) {
                refreshData();
            } else if (action.equals(RankingRecyclerFragment.this.context.getPackageName() + ".user_login_out")) {
                refreshData();
            }
        }
    };
}
