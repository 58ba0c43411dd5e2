/*
 * Shows one compilation of apps as a paged list under a header with name, introduction and image,
 * and lets the user open third-party links or buy an app. createView builds the view model,
 * adapter and observers; the lazy-load base calls loadData, which resets paging and requests the
 * first page, and scrolling to the last row at rest requests the next until the view model reports
 * no more. Each list the view model publishes is indexed, cached as a copy in appInfoList and
 * submitted to the adapter. When app purchases are enabled, a second observer sets each cached
 * app's bought flag and resubmits a fresh copy.
 */
package com.galtenor.kxqp.gs.newappstore.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.download.DisposableCallback;
import com.galtenor.kxqp.gs.download.ValueCallback2;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.newappstore.Bean.GameCompilationTop;
import com.galtenor.kxqp.gs.newappstore.adapter.GameCompilationAdapter;
import com.galtenor.kxqp.gs.newappstore.presenter.CompilationPresenter;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.repository.GameCompilationRepository;
import com.galtenor.kxqp.gs.newappstore.viewmodel.GameCompilationViewModel;
import com.galtenor.kxqp.gs.ui.gaccount.receive.GoogleAccountLoginUploadHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.util.ThirdLinkJumper;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCompilationFragment extends LazyLoadFragment implements View.OnClickListener {

    private View rootView;
    private RecyclerView recyclerView;
    protected GameCompilationAdapter adapter;
    private CompilationPresenter presenter;
    private GameCompilationViewModel viewModel;
    private Context context;

    private ImageView gameIcon;
    private ImageView backButton;
    private TextView gameTitle;
    private TextView gameDesc;
    private TextView nameView;
    /**
     * Read once from the arguments and passed unchanged on every page request, so which page comes
     * next is tracked inside the view model, which initData clears with reset().
     */
    private int compilationId;
    private String bannerId;
    private String title;
    private ThirdLinkDialog thirdLinkDialog;
    /**
     * Copy of the latest list from the view model, kept apart from the objects the adapter holds
     * so buyObserver can rewrite isBuy and resubmit; null when the view model publishes null.
     */
    private List<GaltenorAppInfo> appInfoList;
    private Map<String, Integer> itemCountMap = new HashMap<>();
    /**
     * Set to false only by the view model's hasMore observer and back to true only in initData;
     * while false, the scroll listener never requests another page.
     */
    private boolean hasMore = true;
    /**
     * True from the moment a next page is requested until setAppList receives a list, so repeated
     * idle scrolls at the bottom do not send duplicate requests.
     */
    private boolean loadingMore = false;
    /**
     * Created in createView, used by the payment popup to place orders, and released in
     * onDestroyView.
     */
    public BannerListener purchaser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean loadData() {
        // Runs a full reload through initData each time the lazy-load base asks for data.
        LogUtil2.d("GameCompilationFragment", String.format("GameCompilationFragment/loadData:thread(%s)", Thread.currentThread().getName()));
        initData();
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of the steps below matters: the presenter must exist before initViews hands it
        // to the adapter, the view model needs its repositories before anything observes or loads,
        // and initViews must run before setupLoadMore and loadArguments, which use recyclerView,
        // adapter and nameView.
        LogUtil2.d("GameCompilationFragment", String.format("GameCompilationFragment/createView:thread(%s)", Thread.currentThread().getName()));
        context = getActivity();
        presenter = createPresenter();
        rootView = inflater.inflate(getLayoutId(), container, false);
        viewModel = ViewModelProviders.of(this).get(GameCompilationViewModel.class);
        viewModel.setRepository(GameCompilationRepository.getInstance(getContext()), AppRepository.getInstance(getContext()), context.getApplicationContext());
        initViews(rootView);
        setupLoadMore();
        loadArguments();
        // Observed with the fragment itself as owner, so it keeps the observer across view
        // recreation.
        viewModel.getHasMore().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean hasMore) {
                LogUtil2.d("GameCompilationFragment", String.format("GameCompilationFragment/getLoadState onChanged:thread(%s) hasMore(%s)"
                        , Thread.currentThread().getName()
                        , hasMore));
                // Only a false value is acted on; a true value here does not re-enable paging,
                // that happens only in initData.
                if (!hasMore) {
                    GameCompilationFragment.this.hasMore = false;
                    adapter.stopLoading();
                }
            }
        });
        viewModel.getTop().observe(this, mTopObserver);
        purchaser = new BannerListener(context);
        // The purchase observer is attached only when the feature is enabled, and is tied to the
        // view lifecycle rather than the fragment.
        if (AppConfig.isAppBuyEnabled(context)) {
            viewModel.getAppBuyList().observe(getViewLifecycleOwner(), buyObserver);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initData() {
        LogUtil2.d("GameCompilationFragment", String.format("GameCompilationFragment/initData:thread(%s)", Thread.currentThread().getName()));
        // Puts the adapter into its loading state, clears the local paging flag and the view
        // model's paging state, and only then requests the first page, so the first request starts
        // from a clean state.
        adapter.startLoading();
        hasMore = true;
        itemCountMap.clear();
        viewModel.reset();
        requestCompilation();
    }

    /**
     * 载入参数
     */
    protected void loadArguments() {
        // The arguments must be present; getInt returns 0 when compilationId is absent and the
        // strings come back null.
        Bundle bundle = getArguments();
        compilationId = bundle.getInt("compilationId");
        bannerId = bundle.getString("bannerId");
        title = bundle.getString("title");
        // An empty title leaves whatever text the layout already shows.
        if (!StringUtils.isEmpty(title)) {
            nameView.setText(title);
        }
        adapter.setPageName(bannerId);
    }

    /**
     * 专题请求获取数据
     */
    protected void requestCompilation() {
        viewModel.loadAppList(compilationId);
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The cast expects the default item animator; turning off change animations means rows
        // whose data changed, such as a bought flag after a resubmit, are rebound without a
        // crossfade.
        final DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        // The adapter gets the presenter created just before, so createPresenter must run first.
        adapter = new GameCompilationAdapter(getActivity(), "other", presenter);
        adapter.setDownloadCallback(thirdLinkCallback);
        adapter.setItemListener(appClickListener);
        adapter.setDisposableCallback(disposableCallback);
        adapter.setDownloadCallback(thirdLinkCallback);
        recyclerView.setAdapter(adapter);

        backButton = rootView.findViewById(R.id.iv_back);
        // Tag 1 is the value onClick checks to go back.
        backButton.setTag(1);
        backButton.setOnClickListener(this);
        nameView = rootView.findViewById(R.id.tv_name);
        gameIcon = rootView.findViewById(R.id.iv_game);
        gameTitle = rootView.findViewById(R.id.tv_game_title);
        gameDesc = rootView.findViewById(R.id.tv_game_desc);
    }

    /**
     * Keeps the dialog in a field so an item click inside it can dismiss it; the dismiss listener
     * clears the field again.
     */
    private void showThirdLinkDialog(List<ThirdLink> thirdLinkList) {
        thirdLinkDialog = new ThirdLinkDialog(context, thirdLinkList, thirdLinkClickListener);
        thirdLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                thirdLinkDialog = null;
            }
        });
        thirdLinkDialog.show();
    }

    private void setupLoadMore() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Skips while a page request is still outstanding or after the view model has
                // reported the end of the list.
                if (loadingMore || !hasMore) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    //屏幕中最后一个可见子项的position
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Requests more only when the last adapter position is the last visible one;
                    // for example with 20 items a last visible position of 19 gives 20 - 1 == 19
                    // and loads the next page.
                    if (adapter.getItemCount() - 1 == lastVisibleItemPosition) {
                        loadNextPage();
                        // Stays true until setAppList runs with the next published list.
                        loadingMore = true;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.d("GameCompilationFragment", String.format("GameCompilationFragment/onResume:thread(%s)"
                , Thread.currentThread().getName()));
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil2.d("GameCompilationFragment", String.format("GameCompilationFragment/onPause:thread(%s)"
                , Thread.currentThread().getName()));
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The list observer is attached only while visible and removed in onInvisible; when it is
        // attached again, LiveData delivers the latest list to it, so the list catches up after
        // being hidden.
        viewModel.getAppsData().observe(this, mAppListObserver);
        LogUtil2.d("GameCompilationFragment", String.format("GameCompilationFragment/onVisible:thread(%s) "
                , Thread.currentThread().getName()));
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        viewModel.getAppsData().removeObserver(mAppListObserver);
        LogUtil2.d("GameCompilationFragment", String.format("GameCompilationFragment/onInvisible:thread(%s)"
                , Thread.currentThread().getName()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is released and dropped with the view; createView builds a new one if the
        // view is created again.
        presenter.release();
        presenter = null;
        if (purchaser != null) {
            purchaser.release();
        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // The tag is parsed as an integer, so any view using this listener needs a numeric tag;
        // only the back button, tagged 1, is set up here.
        if (Integer.valueOf(view.getTag().toString()) == 1) {
            getActivity().onBackPressed();
        }
    }

    protected int getLayoutId() {
        return R.layout.layout_game_compilation_fragment;
    }

    public CompilationPresenter createPresenter() {
        return new CompilationPresenter(this, context);
    }

    /**
     * Issues the same request as the first page; advancing to the next page is left to the view
     * model.
     */
    private void loadNextPage() {
        requestCompilation();
    }

    /**
     * Numbers the incoming apps 0, 1, 2 and so on in list order, caches a copy for buyObserver,
     * and submits the original list to the adapter.
     */
    public void setAppList(List<GaltenorAppInfo> apps) {
        if (apps != null && apps.size() != 0) {
            LogUtil2.d("GameCompilationFragment", String.format("GameCompilationFragment/setNewData:thread(%s) appInfoList(%s)",
                    Thread.currentThread().getName(), apps.size()));
            int position = 0;
            for (GaltenorAppInfo galtenorAppInfo : apps) {
                galtenorAppInfo.position = position;
                position++;
                LogUtil2.d("GameCompilationFragment", " appinfo:" + galtenorAppInfo);
            }
        }
        if (apps == null) {
            appInfoList = null;
        } else {
            // A copy is cached so later isBuy changes in buyObserver do not touch the objects just
            // submitted to the adapter.
            appInfoList = AppRepository.copyParcelables(apps);
        }
        adapter.submitList(apps);
        // Cleared for every publish, including null or empty ones, so the scroll listener can
        // request again.
        loadingMore = false;
    }

    /**
     * A null top is ignored, and each header field is updated only when its value is non-empty;
     * the image shows a placeholder until it loads.
     */
    public void setTopInfo(GameCompilationTop top) {
        if (top != null) {
            if (!StringUtils.isEmpty(top.name)) {
                gameTitle.setText(top.name);
            }
            if (!StringUtils.isEmpty(top.introduce)) {
                gameDesc.setText(top.introduce);
            }
            if (!StringUtils.isEmpty(top.titlepimg)) {
                ImageLoader.with(context)
                        .load(top.titlepimg)
                        .placeholder(R.drawable.ic_ranking_temp)
                        .into(gameIcon);

            }
        }
    }

    private Observer<List<GaltenorAppInfo>> mAppListObserver = new Observer<List<GaltenorAppInfo>>() {
        @Override
        public void onChanged(@Nullable List<GaltenorAppInfo> appBeans) {
            LogUtil2.d("GameCompilationFragment", String.format("GameCompilationFragment/onChanged:thread(%s) mAppListObserver",
                    Thread.currentThread().getName()));
            setAppList(appBeans);
        }
    };

    private Observer<GameCompilationTop> mTopObserver = new Observer<GameCompilationTop>() {
        @Override
        public void onChanged(@Nullable GameCompilationTop gameCompilationTop) {
            LogUtil2.d("GameCompilationFragment", String.format("GameCompilationFragment/onChanged:thread(%s) mTopObserver",
                    Thread.currentThread().getName()));
            setTopInfo(gameCompilationTop);
        }
    };

    private ValueCallback2<List<ThirdLink>> thirdLinkCallback = new ValueCallback2<List<ThirdLink>>() {
        @Override
        public void onResult(final List<ThirdLink> thirdLinks) {
            // Resolves the activity from the stored context and does nothing if it is already
            // finishing.
            Activity activity = ActivityUtils.toActivity(context);
            if (ActivityUtils.isActivityFinished(activity)) {
                return;
            }

            boolean hasThirdLink = thirdLinks != null && thirdLinks.size() > 0;
            // Whether links exist is passed to the permission request, and the link dialog is
            // shown only after storage and notification permission is granted.
            PermissionHelper.requestStorageAndNotification(activity, hasThirdLink, new PermissionCallback() {
                @Override
                public void onGranted() {
                    showThirdLinkDialog(thirdLinks);
                }
            });
        }
    };

    private DisposableCallback disposableCallback = new DisposableCallback() {
        @Override
        public void onSubscribe(Disposable disposable) {
            // Hands each subscription the adapter starts to addDisposable.
            addDisposable(disposable);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //登录返回的结果回调
        LogUtil2.error("GameCompilationFragment", "[data: " + data + ",code:" + resultCode + "]");
        // Only request code 1 is handled; other codes are just logged.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Passes the result on as the hosting activity's own result, then posts message 1,
                // which the handler turns into an asynchronous region switch after 200 ms.
                getActivity().setResult(Activity.RESULT_OK, data);
                Message msg = handler.obtainMessage(1);
                handler.sendMessageDelayed(msg, 200);
                //通知服务谷歌账号已添加
                try {
                    // Starts a service by explicit component with an action built from this app's
                    // package name; any failure to start it is printed and ignored.
                    Intent intent = new Intent();
                    String packageName = context.getPackageName();
                    ComponentName cn = new ComponentName(packageName, "com.galtenor.kxqp.gs.service.CustomIntentService");
                    intent.setComponent(cn);
                    intent.setAction(packageName + ".google.account.add.success");
                    context.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppConfig.isGoogleAccountUploadEnabled(context)) {
                    GoogleAccountLoginUploadHelper googleAccountLoginUploadHelper = GoogleAccountLoginUploadHelper.getInstance(context);
                    googleAccountLoginUploadHelper.uploadGoogleAccountLogin();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel, a saved account config string is applied with index 0 and then
                // cleared, so it is used at most once; an empty value means nothing is saved.
                SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_pre_account_config");
                String gapps = sp.getString("sp_pre_account_config", "");
                LogUtil2.info("GameCompilationFragment", "onActivityResult: ----config: " + gapps);
                if (!TextUtils.equals(gapps, "")) {
                    GSUtil.switchGoogleAccount(context, 0, gapps);
                    sp.putString("sp_pre_account_config", "");
                }
            }
        }
    }

    private Observer<List<AppBuyBean>> buyObserver = new Observer<List<AppBuyBean>>() {
        @Override
        public void onChanged(@Nullable List<AppBuyBean> appBuyBeans) {
            LogUtil2.d("GameCompilationFragment", String.format("onChanged GameCompilationFragment/onChanged:thread(%s)", Thread.currentThread().getName()));
            // No purchase data clears the bought flag on every cached app and resubmits a copy;
            // nothing is done if nothing is cached yet.
            if (appBuyBeans == null || appBuyBeans.size() == 0) {
                LogUtil2.d("GameCompilationFragment", String.format("onChanged  GameCompilationFragment NULL /onChanged:thread(%s)", Thread.currentThread().getName()));
                if (adapter != null && appInfoList != null && appInfoList.size() > 0) {
                    for (GaltenorAppInfo galtenorAppInfo : appInfoList) {
                        LogUtil2.d("GameCompilationFragment", "onChanged GameCompilationFragment NULL 1 galtenorAppInfo:" + galtenorAppInfo);
                        galtenorAppInfo.isBuy = 0;
                        LogUtil2.d("GameCompilationFragment", "onChanged GameCompilationFragment NULL 2 galtenorAppInfo:" + galtenorAppInfo);
                    }
                    List<GaltenorAppInfo> realInfoList = AppRepository.copyParcelables(appInfoList);
                    adapter.submitList(realInfoList);
                }
                return;
            }
            if (adapter == null || appInfoList == null || appInfoList.size() <= 0) {
                return;
            }
            // Indexes purchases by package name; if two records share a package, the later one
            // wins.
            Map<String, AppBuyBean> appBuyBeanMap = new HashMap<>();
            for (int i = 0; i < appBuyBeans.size(); i++) {
                AppBuyBean appBuyBean = appBuyBeans.get(i);
                appBuyBeanMap.put(appBuyBean.packageName, appBuyBean);
                LogUtil2.d("GameCompilationFragment", "onChanged GameCompilationFragment appBuyBean:" + appBuyBean);
            }
            // Each cached app takes its flag from a matching purchase record, after initData, and
            // apps without a record get 0; for example with cached apps A and B and a record only
            // for B, A becomes 0 and B becomes 1 or 0 depending on isBuy.
            for (GaltenorAppInfo galtenorAppInfo : appInfoList) {
                if (appBuyBeanMap.containsKey(galtenorAppInfo.getAppPackageName())) {
                    AppBuyBean appBuyBean = appBuyBeanMap.get(galtenorAppInfo.getAppPackageName());
                    appBuyBean.initData();
                    LogUtil2.d("GameCompilationFragment", "onChanged GameCompilationFragment 1 appBuyBean:" + appBuyBean);
                    galtenorAppInfo.isBuy = appBuyBean.isBuy(context) ? 1 : 0;
                    LogUtil2.d("GameCompilationFragment", "onChanged GameCompilationFragment 2 galtenorAppInfo:" + galtenorAppInfo);
                } else {
                    galtenorAppInfo.isBuy = 0;
                    LogUtil2.d("GameCompilationFragment", "onChanged GameCompilationFragment 3 galtenorAppInfo:" + galtenorAppInfo);
                }
            }
            //复制对象
            List<GaltenorAppInfo> realInfoList = AppRepository.copyParcelables(appInfoList);
            adapter.submitList(realInfoList);
        }
    };

    private ItemClickListener thirdLinkClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(final View v, final Object data, final int position) {
            LogUtil2.d("GameCompilationFragment", "setThirdLinkView onClick position:" + position + " data != null :" + (data != null));
            if (data != null) {
                LogUtil2.d("GameCompilationFragment", "setThirdLinkView onClick position:" + position + " data instanceof ThirdLink :" + (data instanceof ThirdLink));
            }
            SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_config");
            boolean antiAdd = sharedPrefsHelper.getBoolean("sp_key_anti_addiction_system_switch", false);
            boolean isRealNameVerified = UserInfoHelper.getInstance().isRealNameVerified(context);
            // Closes the link dialog before any jump happens.
            if (thirdLinkDialog != null) {
                thirdLinkDialog.dismiss();
            }

            Runnable jumpRunnable = new Runnable() {
                @Override
                public void run() {
                    // Only a ThirdLink with a non-empty url leads anywhere; its click is reported
                    // with a 1-based position, so the first row counts as 1, and only when it
                    // names a package.
                    if (data != null && data instanceof ThirdLink) {
                        final ThirdLink thirdLink = (ThirdLink) data;
                        LogUtil2.d("GameCompilationFragment", "setThirdLinkView onClick position:" + position + " thirdLink:" + thirdLink);
                        if (!StringUtils.isEmpty(thirdLink.url)) {
                            if (!TextUtils.isEmpty(thirdLink.pkgName)) {//统计点击事件
                                StatisticsManager2.getInstance().reportClick(context, thirdLink.pkgName, thirdLink.sourceFromMarket, null, position + 1, 3);
                            }
                            ThirdLinkJumper.jumpThirdLink(thirdLink, context, "GameCompilationFragment");
                        }
                    }
                }
            };

            // When the device time is invalid, the network is up and the notice is not turned off,
            // the jump goes through TimeErrorInterceptor with the same runnable and the method
            // returns; in every other case the jump runs at once.
            if (!TimeUtil.isTimeValid(context)) {
                SharedPrefsHelper helper = SharedPrefsHelper.open(context, "global_config");
                boolean disableTimeErrorNotice = helper.getBoolean("sp_disable_time_error_not_notice", false);
                boolean networkAvailable = NetworkStateUtils.isNetworkConnected(context);
                if (networkAvailable && !disableTimeErrorNotice) {
                    new TimeErrorInterceptor(context, jumpRunnable).run();
                    return;
                }
            }
            jumpRunnable.run();
        }
    };

    /**
     * Runs on the main looper, so the delayed region switch started in onActivityResult runs on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                GoogleAccountHelper.switchRegionAsync(context, "GameCompilationFragment");
            }
        }
    };

    /**
     * Turns a tapped app into a goods order with its package, name and icon, then asks for a
     * payment method.
     */
    private BannerListener.GoodsPayListener appClickListener = new BannerListener.GoodsPayListener() {
        @Override
        public void onPay(GaltenorAppInfo galtenorAppInfo) {
            AppGoodsBean appGoodsBean = new AppGoodsBean();
            appGoodsBean.pkg = galtenorAppInfo.getAppPackageName();
            appGoodsBean.appName = galtenorAppInfo.appName;
            appGoodsBean.icon = galtenorAppInfo.getAppIconPath();
            showGoodsPayDialog(appGoodsBean, galtenorAppInfo);
        }
    };

    private void showGoodsPayDialog(final AppGoodsBean appGoodsBean, final GaltenorAppInfo galtenorAppInfo) {
        // The stored context is cast to Activity, both for the popup and for the content view it
        // is shown over.
        PayWayPopup awardPayDialog = new PayWayPopup((Activity) context, galtenorAppInfo);
        awardPayDialog.setListener(new PayWayPopup.PayWaySelectListener() {
            @Override
            public void onPayWaySelected(View v, int payway) {
                switch (payway) {
                    // Payment way 1 orders with method 1 and goods type 6 at once; way 2 uses the
                    // same goods type but only goes ahead when a specific payment app package is
                    // installed, otherwise it shows a toast; any other value does nothing.
                    case 1:
                        appGoodsBean.setPayMethod(1);
                        appGoodsBean.setGoodsType(6);
                        GameCompilationFragment.this.purchaser.pay(appGoodsBean);
                        break;
                    case 2:
                        boolean resolveInfo = GSUtil.isPackageInstalled(context, "com.tencent.mm");// 用户微信是否安装
                        if (resolveInfo) {// 如果有安装微信，则调起微信支付
                            appGoodsBean.setPayMethod(2);
                            appGoodsBean.setGoodsType(6);
                            GameCompilationFragment.this.purchaser.pay(appGoodsBean);
                        } else {
                            String text = context.getString(R.string.share_sdk_not_install_wechat);
                            ToastUtil.showToast(context, text);
                        }
                        break;
                }
            }
        });

        awardPayDialog.show(((Activity) context).findViewById(android.R.id.content));
    }
}
