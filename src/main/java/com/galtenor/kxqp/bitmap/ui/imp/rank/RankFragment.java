/*
 * Shows one ranking category as a pull-to-refresh list and keeps each app row's button state in
 * step with download, install and subscribe events. A load starts from loadData, a pull refresh or
 * load-more. RankModel fetches the page on a worker thread and returns JSON through onDataLoaded,
 * which may wait briefly before handleLoadedData fills the ContainerEngine and gives the rows'
 * package names to the DownloadButtonHelper. That helper reports changes back through the listener
 * methods, which find the row by package name, update its GaltenorAppInfo and redraw it. While the
 * page is visible it listens on RxBus for login prompts, and activity results for request codes 1
 * and 2 finish the account and login flows started here.
 */
package com.galtenor.kxqp.bitmap.ui.imp.rank;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.Callbacks.Predicate2;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.component.ranking.RankItemBinder;
import com.galtenor.kxqp.gs.ui.component.searchresult.DownloadButtonHelper;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchItemCallback;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchResultHost;
import com.galtenor.kxqp.gs.ui.container.ContainerEngine;
import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends LazyLoadFragment implements RankModel.ModelCallback, DownloadButtonHelper.DownloadActionListener, SearchResultHost {
    /**
     * Category whose ranking is shown. It is read from the arguments and pushed into the model by
     * updateCategory.
     */
    protected String categoryId;
    protected String categoryName;

    protected PullRefreshLayout refreshLayout;
    private ContainerEngine listAdapter;

    /**
     * True from loadPageData until handleLoadedData runs. It blocks overlapping loads and makes
     * scrollAdapterTo do nothing.
     */
    protected boolean refreshing;
    /**
     * Zero-based page last requested. It is reset to 0 on refresh and incremented on load-more.
     */
    private int pageIndex;

    private DownloadButtonHelper downloadHelper;
    private RankModel model;
    private LoadingDialog loadingDialog;
    private Disposable loginSubscription;
    /**
     * App whose account dialog was shown for a login_gp_message event, kept until login_gp_success
     * refreshes its button.
     */
    private GaltenorAppInfo pendingAppInfo;

    private String sourceFrom;
    private Handler handler = new Handler();
    /**
     * Latest result waiting for refreshRunnable. Each onDataLoaded overwrites it, so a delayed run
     * handles only the newest data.
     */
    private JSONObject pendingData;
    /**
     * Entry position given to the download helper. Set it before createView, because initArguments
     * reads it only once.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is the PullRefreshLayout itself. Arguments are read before
        // setupRefresh because createModel needs categoryId.
        refreshLayout = (PullRefreshLayout) inflater.inflate(R.layout.rank_fragment_layout, container, false);
        initArguments();
        setupRefresh(refreshLayout);
        return refreshLayout;
    }

    private void setupRefresh(PullRefreshLayout refreshLayout) {
        // Card types are registered before any data can arrive, and the model is built only after
        // initArguments has set categoryId.
        listAdapter = new ContainerEngine(this);
        listAdapter.setRefreshLayout(refreshLayout);
        registerItemTypes(listAdapter);
        model = createModel();

        refreshLayout.setOnLoadMoreListener(new PullRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for the next page, while the refresh listener below restarts at
                // page 0.
                loadPageData(true);
            }
        });

        refreshLayout.setOnPullRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadPageData(false);
            }
        });
    }

    /**
     * Subclasses may add card types. Rows built by RankModel use the rank-item type registered
     * here.
     */
    protected void registerItemTypes(ContainerEngine engine) {
        engine.registerCard("rank-item", RankItemBinder.class);
    }

    protected RankModel createModel() {
        return new RankModel(categoryId, this);
    }

    /**
     * With no arguments it finishes the host activity, returns false and leaves downloadHelper
     * null. Otherwise source_from defaults to ranking.
     */
    protected boolean initArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            getActivity().finish();
            return false;
        }

        categoryId = bundle.getString("category_id");
        categoryName = bundle.getString("category_name");

        sourceFrom = bundle.getString("source_from", "ranking");

        downloadHelper = new DownloadButtonHelper(this, sourceFrom, categoryId, getPageDes(), this);
        downloadHelper.setEntranceFrom(position);

        return true;
    }

    /**
     * Switches the shown category in place: it updates the arguments, the page description and the
     * model, scrolls to the top and re-enables pulling, but starts no load itself. The model and
     * listAdapter must already exist.
     */
    public void updateCategory(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;

        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putString("category_id", categoryId);
            bundle.putString("key_current_page_second_des", "商店页分类页_" + categoryName);
            mPageDes.secondArea = "商店页分类页_" + categoryName;
        }

        model.categoryId = this.categoryId;
        if (refreshLayout != null) {
            refreshLayout.scrollToCard(0);
        }
        listAdapter.setRefreshEnabled(true);
    }

    /**
     * Returns true while a load is in flight, before the list exists, or while the list is
     * scrolling.
     */
    public boolean canRefresh() {
        return refreshing || listAdapter == null || listAdapter.isScrolling();
    }

    @Override
    public void onResume() {
        super.onResume();

        // downloadHelper comes from initArguments. The check afterwards handles a subscribe
        // success recorded in shared preferences.
        downloadHelper.onResume();
        checkPendingSubscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadHelper != null) {
            downloadHelper.onDestroy();
        }
    }

    private boolean userVisible = false;
    private boolean userInvisible = false;
    @Override
    public void onVisible() {
        super.onVisible();
        Log.d(TAG, "onVisible : " + categoryName);
        // Login events are handled only between onVisible and onInvisible, so only the shown page
        // reacts to them.
        userVisible = true;
        userInvisible = false;
        subscribeLoginEvents();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.d(TAG, "onInvisible : " + categoryName);
        userInvisible = true;
        userVisible = false;

        unsubscribeLoginEvents();
    }

    @Override
    public void disExposure() {
        super.disExposure();
        BiEventBrowsePage page = new BiEventBrowsePage();
        if (mPageDes != null) {
            page.expose_banner_area = mPageDes.secondArea;
            page.current_page = mPageDes.firstPage;
        }
        // Pages are reported one-based: after one load-more, pageIndex is 1 and this sends "2".
        page.pageview_page = String.valueOf((pageIndex + 1));

        page.pageview_duration = "" + DurationUtil.getDuration(mPageBrowseHandle.startTime);
        BiUploadHelper.getInstance().reportBrowsePage(page);
    }

    @Override
    public void exposure() {
        super.exposure();
        BiUploadHelper.getInstance().reportPageOpenFromDes(mPageDes);
    }

    @Override
    protected boolean loadData() {
        // The lazy first load always starts at page 0.
        loadPageData(false);
        return false;
    }

    protected void loadPageData(boolean loadMore) {
        // A second request while one is in flight is dropped, not queued. refreshing is cleared
        // only in handleLoadedData.
        if (refreshing) {
            Log.d(TAG, "loadPageData is refreshing");
            return;
        }

        refreshing = true;
        // Example: pageIndex 2 with loadMore gives 3, and a pull refresh gives 0.
        pageIndex = loadMore ? pageIndex + 1 : 0;
        model.loadPage(getContext(), pageIndex, this);
    }

    @Override
    public void onDataLoaded(JSONObject data) {
        // With no stateChecker, the data is applied at once.
        boolean interact = true;
        if (stateChecker != null) {
            interact = stateChecker.test();
        }
        handler.removeCallbacks(refreshRunnable);
        pendingData = data;
        // When stateChecker returns false, the first two pages are held back 150 ms. The earlier
        // callback is removed first, so only one run is ever pending.
        if (pageIndex <= 1 && !interact) {
            handler.postDelayed(refreshRunnable, 150);
        } else {
            refreshRunnable.run();
        }
    }

    /**
     * Reads pendingData when it runs, not when it is posted, so a newer result replaces a delayed
     * one.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "updateRun category : " + categoryName);
            handleLoadedData(pendingData);
        }
    };

    /**
     * Optional test set by the owner. A false result delays applying the data on the first pages.
     */
    private Predicate2 stateChecker;

    public void setStateChecker(Predicate2 stateChecker) {
        this.stateChecker = stateChecker;
    }

    private void handleLoadedData(JSONObject data) {
        refreshing = false;
        // refreshing is cleared first so the next load may start. Page 0 replaces the list and
        // resets the header animation, and later pages go to prependData.
        boolean firstPage = pageIndex == 0;
        if (firstPage) {
            stopRefreshing();
            listAdapter.setData(data);
            onDataEmpty(data);
        } else {
            listAdapter.prependData(data);
        }

        bindDownloadIds(data, firstPage);
    }

    private void onDataEmpty(JSONObject data) {
    }



    /**
     * Page 0 from RankModel has one more layer ({items:[group]}) than later pages (the group with
     * its items), so the first page unwraps rowList.get(0). Each row's id is a package name handed
     * to the download helper so it can send status callbacks.
     */
    private void bindDownloadIds(JSONObject data, boolean firstPage) {
        if (data == null) {
            return;
        }
        List<JSONObject> rowList = (List<JSONObject>) data.get("items");
        if (ListUtil.isEmpty(rowList)) {
            return;
        }

        if (firstPage) {
            rowList = (List<JSONObject>) rowList.get(0).get("items");
            if (rowList == null) {
                return;
            }
        }

        List<String> packageNames = new ArrayList<>();
        for (JSONObject row: rowList) {
            packageNames.add(row.getString("id"));
        }

        if (downloadHelper != null) {
            downloadHelper.observeApps(packageNames);
        }
    }

    private void stopRefreshing() {
        refreshLayout.animateHeaderReset();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "[data: " + data + ",code:" + resultCode + "]");
        // Code 2 is the login started in subscribeLoginEvents, and code 1 is the account flow
        // handled by handleAccountResult.
        switch (requestCode) {
            case 1:
                handleAccountResult(resultCode, data);
                break;
            case 2:
                handleLoginResult(resultCode, data);
                break;
        }
    }

    private void handleLoginResult(int resultCode, Intent data) {
        // Acts only on an OK result whose extras carry flag 4, the flag set when the login was
        // started for a ranking row. The appInfo from that bundle then goes to the helper's
        // onStoragePermissionGranted.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        int flag = 0;
        Bundle bundle = data.getExtras();
        if (bundle != null){
            flag = bundle.getInt("flag", 0);
        }
        if (flag != 4){
            return;
        }
        GaltenorAppInfo app = data.getParcelableExtra("appInfo");
        if (downloadHelper != null) {
            downloadHelper.onStoragePermissionGranted(app);
        }
    }

    private void handleAccountResult(int resultCode, Intent data) {

        // On OK it passes the result on to the host activity, switches region after 2000 ms and
        // starts CustomIntentService with an action built from the package name; a failure to
        // start it is only logged. On cancel it restores the account saved under
        // sp_pre_account_config, if there is one, and clears it so the restore happens once.
        Activity activity = getActivity();
        switch (resultCode){
            case Activity.RESULT_OK:
                activity.setResult(Activity.RESULT_OK,data);
                //switch region after a delay
                ThreadPool.mainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GoogleAccountHelper.switchRegionAsync(activity,TAG);
                    }
                },2000);

                try {
                    Intent intent = new Intent();
                    String packageName = activity.getPackageName();
                    intent.setComponent(new ComponentName(packageName, "com.galtenor.kxqp.gs.service.CustomIntentService"));
                    intent.setAction(packageName +".google.account.add.success");
                    activity.startService(intent);
                } catch (Exception e) {
                    Log.d(TAG, "failed in onAddAccountSuccess : " + e.getMessage());
                }
                break;

            case Activity.RESULT_CANCELED:
                SharedPrefsHelper sp = SharedPrefsHelper.open(activity,"sp_pre_account_config");
                String account = sp.getString("sp_pre_account_config", "");
                if (!TextUtils.isEmpty(account)) {
                    GSUtil.switchGoogleAccount(activity, 0, account);
                    sp.putString3("sp_pre_account_config","");
                }
                break;
        }

    }

    @Override
    public void onPackageInstalled(String localPath) {
        FragmentActivity activity = getActivity();
        // FragmentActivity is an Activity, so the instanceof test only filters out null. The
        // dialog is created once and is not shown again while already visible.
        if (activity instanceof Activity) {
            Activity realActivity = (Activity) activity;
            if (!realActivity.isFinishing() && !realActivity.isDestroyed()) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.showWithMessage(localPath);
                }
            }
        }
    }

    @Override
    public void onDownloadCancelled() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public void onAppClick(View v, GaltenorAppInfo appInfo) {
        // Rows with no source area take this page's secondArea before the view is bound for
        // exposure tracking.
        if (appInfo != null && StringUtils.isEmpty(appInfo.fromPageArea) && mPageDes != null) {
            appInfo.fromPageArea = mPageDes.secondArea;
        }

        BiUploadHelper.getInstance().bindTrackerViewAppMarket(v, true, isVisible, mViewTrackerRxBus, mCompositeDisposable,
                appInfo, 0);
    }

    @Override
    public void onDownloadRequested(GaltenorAppInfo appInfo) {
        Context context = getContext();
        BiUploadHelper.getInstance().reportContentMarket(appInfo);
        String packageName = appInfo.appPackageName;

        // market_strategy 1 marks a promoted app. It is always counted, and with market_isjump 1
        // and a non-empty link it opens that link in a web view instead of the detail page.
        if (appInfo.market_strategy == 1) {
            StatisticsManager2.getInstance().reportEvent(context, 69000,
                    "市场推广应用点击量", packageName, 2);
        }

        if (appInfo.market_strategy == 1 && appInfo.market_isjump == 1
                && !StringUtils.isEmpty(appInfo.market_jumplink)) {
            CommonWebViewActivity.startActivityWithTitle(context, appInfo.market_jumplink, appInfo.appName);
        }
        else {
            // The rewritten value stays in sourceFrom, so later clicks from this fragment use it
            // too.
            if ("fromRankingActivity".equals(sourceFrom)) {
                sourceFrom = "from_ranking_activity_then_enter_detail_activity";
            }
            AppDetailActivity.start(context, packageName, sourceFrom, "ranking_list", getEntrance(appInfo), appInfo.position);
        }
    }

    @Override
    public void onAppUpdated(GaltenorAppInfo appInfo) {
        // Finds the shown row by package name and merges the incoming details into the row's own
        // GaltenorAppInfo through exchangeSecondAppDetail. It then copies the subscribe state and
        // redraws the row. A missing row, or a row without an appInfo object, is ignored.
        if (appInfo == null) {
            return;
        }

        String type = RankModel.oneColumnType;
        String id = appInfo.appPackageName;
        JSONObject row = listAdapter.findItem(type, id);

        if (row == null) {
            return;
        }

        Object object = row.get("appInfo");
        if (!(object instanceof GaltenorAppInfo)) {
            return;
        }

        GaltenorAppInfo exist = (GaltenorAppInfo) object;
        SecondAppDetailInfo.exchangeSecondAppDetail(exist, appInfo);

        exist.setSubscribeState(appInfo.subscribeState);
        listAdapter.updateItemRefresh(type, id, row, true);
    }

    @Override
    public void onStatusUpdated(String id,  GaltenorAppInfo appInfo) {
        // With an appInfo, the incoming object takes the row's display fields through copyAppInfo
        // and replaces the row's appInfo. With null, the row is reset and redrawn only when
        // market_install_local is 1; otherwise nothing changes.
        String type = RankModel.oneColumnType;
        JSONObject row = listAdapter.findItem(type, id);
        if (row == null) {
            return;
        }

        Object object = row.get("appInfo");
        if (!(object instanceof GaltenorAppInfo)) {
            return;
        }

        GaltenorAppInfo exist = (GaltenorAppInfo) object;

        if (appInfo != null) {
            Log.d(TAG, "onAppSubscribing name : " + appInfo.getAppName() + " progress : " + appInfo.getDownloadProgress());
            copyAppInfo(appInfo, exist);
            row.put("appInfo", appInfo);
        }
        else {
            if (!resetDownloadState(exist)) {
                return;
            }
        }

        listAdapter.updateItemRefresh(type, id, row, true);
    }

    @Override
    public void onPackageRemoved(String pkg) {
        if (StringUtils.isEmpty(pkg)) {
            return;
        }

        JSONObject result = listAdapter.findItem(RankModel.oneColumnType, pkg);
        if (result == null) {
            return;
        }

        Object object = result.get("appInfo");
        if (!(object instanceof GaltenorAppInfo)) {
            return;
        }

        GaltenorAppInfo exist = (GaltenorAppInfo) object;
        // Sets subscribe state 1 on the row's own object, then passes it through onAppUpdated,
        // which finds the same row and redraws it.
        exist.setSubscribeState(1);
        onAppUpdated(exist);
    }

    private void copyAppInfo(GaltenorAppInfo update, GaltenorAppInfo exist) {
        // Copies the display fields from exist into update, so the new object keeps what the list
        // already shows.
        update.isBuy = exist.isBuy;
        update.buttonText = exist.buttonText;
        update.buttonStatus = exist.buttonStatus;
        update.appName = exist.appName;
        update.apkFrom = exist.apkFrom;
        update.size = exist.size;
        update.setDesc(exist.getDesc());
        update.setStar(exist.getStar());

        // Only downloadStatus 2 carries the old DownloadInfo forward, so speed can be measured
        // across updates. Any other status drops it.
        if (update.downloadStatus == 2) {
            update.downLoadInfo = exist.downLoadInfo;
            if (update.downLoadInfo == null) {
                update.downLoadInfo = new GaltenorAppInfo.DownloadInfo();
            }
            calculateDownloadSpeed(update.currnetPos, update.downLoadInfo);
        }
        else {
            update.downLoadInfo = null;
        }
    }

    /**
     * Takes a sample at most once per 1000 ms. A position lower than the last one resets the
     * baseline, and a zero baseline only records the sample. Example: lastPosition 1,000,000,
     * currentPos 3,000,000 and a gap of 2000 ms give (2,000,000 × 1000) / 2000 = 1,000,000 per
     * second.
     */
    private void calculateDownloadSpeed(long currentPos, GaltenorAppInfo.DownloadInfo downLoadInfo) {
        long time = System.currentTimeMillis();
        long gap = time - downLoadInfo.lastUpdateTime;

        if (gap >= 1000) {
            if (downLoadInfo.lastPosition > currentPos) {
                downLoadInfo.lastPosition = 0;
            }

            if (downLoadInfo.lastPosition != 0) {
                downLoadInfo.speed = ((currentPos - downLoadInfo.lastPosition) * 1000 / gap);
                Log.d(TAG, String.format("calculateDownloadSpeed : %d", downLoadInfo.speed));
            }

            downLoadInfo.lastUpdateTime = time;
            downLoadInfo.lastPosition = currentPos;
        }
    }

    /**
     * Clears progress and OBB fields only for apps with market_install_local 1. The result tells
     * the caller whether to redraw.
     */
    private boolean resetDownloadState(GaltenorAppInfo appInfo) {
        if (appInfo.market_install_local == 1) {
            appInfo.gameType = "";
            appInfo.downloadProress = 0;
            appInfo.downloadStatus = 0;
            appInfo.currnetPos = 0;
            appInfo.mainObb = "";
            appInfo.mainObbVer = 0;
            appInfo.patchObb = "";
            appInfo.patchObbVer = 0;
            return true;
        }
        return false;
    }

    @Override
    public SearchItemCallback getItemCallback() {
        return downloadHelper;
    }

    /**
     * Entrance code sent to the detail page: 2 for promoted apps, 4 for category "10", and 0
     * otherwise. Promotion is checked first.
     */
    private int getEntrance(GaltenorAppInfo appInfo) {
        if (appInfo.market_strategy == 1) {
            return 2;
        }
        else if (TextUtils.equals("10", categoryId)) {
            return 4;
        }
        else {
            return 0;
        }
    }

    public void scrollAdapterTo(int adapterPos) {
        // Does nothing while a load is in flight.
        if (!refreshing && listAdapter != null) {
            listAdapter.setTopOffset(adapterPos);
        }
    }

    private static final String TAG = "RankFragment";
    /**
     * Runs from onResume. The static flag is cleared before anything else, and the stored package
     * is cleared once read, so each recorded success is handled at most once, even if its row is
     * not in this list.
     */
    private void checkPendingSubscribe() {
        if (!GooglePlayInterceptor.subscribedFromType2) {
            return;
        }

        Context context = getContext();
        GooglePlayInterceptor.subscribedFromType2 = false;
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config");
        String pkg = sp.getString("_sp_key_gp_game_op_subscribe_success", "");
        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        sp.putString3("_sp_key_gp_game_op_subscribe_success", "");
        JSONObject result = listAdapter.findItem(RankModel.oneColumnType, pkg);
        if (result == null) {
            return;
        }

        Object object = result.get("appInfo");
        if (!(object instanceof GaltenorAppInfo)) {
            return;
        }

        GaltenorAppInfo exist = (GaltenorAppInfo) object;
        if (downloadHelper != null) {
            downloadHelper.refreshOnlineStatus(exist);
        }
    }


    private void subscribeLoginEvents() {
        // Returns early if a subscription exists, so repeated onVisible calls keep a single
        // subscription.
        if (loginSubscription != null) {
            return;
        }
        loginSubscription = RxBus.getInstance().toObservable(SubscribeInterceptor.SourcedAppInfo.class)
                .subscribe(new Consumer<Object>() {

                    @Override
                    public void accept(Object result) throws Exception {
                        handle((SubscribeInterceptor.SourcedAppInfo) result);
                    }

                    public void handle(SubscribeInterceptor.SourcedAppInfo result) throws Exception {
                        if (result == null || TextUtils.isEmpty(result.getSource())) {
                            return;
                        }

                        GaltenorAppInfo appInfo = result.getInfo();
                        String source = result.getSource();
                        switch (source) {
                            // Starts the login with request code 2. Flag 4 and the appInfo come
                            // back through onActivityResult to handleLoginResult.
                            case "login_op_message_from_ranking": {
                                if (isSameEntrance(appInfo)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("flag", 4);
                                    bundle.putParcelable("appInfo", appInfo);
                                    RouterServices.accountRouter.invokeLoginWithBundle(RankFragment.this, 2, bundle);
                                }
                                break;
                            }

                            case "login_gp_message": {
                                // Only an exposed page shows the account dialog. The app is kept
                                // so that login_gp_success can refresh its button.
                                if (exposure && isSameEntrance(appInfo)) {
                                    pendingAppInfo = appInfo;
                                    GoogleAccountHelper.showPreAddAccountDialog(getActivity(), appInfo);
                                }
                                break;
                            }

                            // There is no entrance check here: any listening fragment that holds
                            // pendingAppInfo refreshes it and clears it.
                            case "login_gp_success":
                                if (pendingAppInfo != null) {
                                    refreshAppButton(pendingAppInfo);
                                    pendingAppInfo = null;
                                }
                                break;
                        }
                    }

                }, new ErrorConsumer());
    }

    private void unsubscribeLoginEvents() {
        // The field is nulled after disposal so subscribeLoginEvents can subscribe again on the
        // next onVisible.
        if (loginSubscription != null && !loginSubscription.isDisposed()) {
            loginSubscription.dispose();
            loginSubscription = null;
        }
    }

    private void refreshAppButton(GaltenorAppInfo appInfo) {
        // Recomputes the button state for the app and passes it, with the app's position, to the
        // helper.
        if (downloadHelper != null && appInfo != null) {
            AppButtonDisplayResult result = RankingItem.getStateNameResult(getContext(), appInfo);
            downloadHelper.onItemDownload(appInfo, result, appInfo.position);
        }
    }

    /**
     * True only when this list shows the package and that row's entrance_from equals the event
     * app's. Another ranking fragment with the same app but a different entrance ignores the
     * event.
     */
    private boolean isSameEntrance(GaltenorAppInfo to) {
        if (to == null || listAdapter == null) {
            return false;
        }
        JSONObject item = listAdapter.findItem(RankModel.oneColumnType, to.appPackageName);
        if (item == null) {
            return false;
        }
        if (item.get("appInfo") instanceof GaltenorAppInfo) {
            GaltenorAppInfo exist = (GaltenorAppInfo) item.get("appInfo");
            return exist.entrance_from == to.entrance_from;
        }
        return false;
    }
}
