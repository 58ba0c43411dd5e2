/*
 * Shows one page of search results for a keyword and city. The presenter runs the search and calls
 * onSearchResponse, which merges matching locally added games into the response. It then posts
 * MSG_SEARCH_RESPONSE to the handler, which passes the rows to setSearchResults and the adapter.
 * After that, per-package LiveData observers, RxBus subscriptions for package and subscribe
 * events, and a buy-list observer update rows of the shared searchBeans list in place. doSearch
 * uses lastKeyword, lastCityId and searchInProgress to decide whether to clear the list and
 * whether to start a new request. Row clicks lead to detail pages, third-party link dialogs,
 * payment popups, a region switch before opening the market, or a storage permission request.
 */
package com.galtenor.kxqp.gs.ui.search.child;

import android.Manifest;
import com.galtenor.kxqp.bitmap.ui.intercept.SubscribeInterceptor;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventPermission;
import com.mibelor.bytedancebi.constant.BiDefaults;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.ImageCallback;
import com.galtenor.kxqp.bitmap.ui.MiniProgramHelper;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.bitmap.ui.loader.ImageLoader;
import com.galtenor.kxqp.bitmap.ui.loader.UpdateDialogLauncher;
import com.galtenor.kxqp.clone.AppCloneManager;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.NativeAppInfo;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.bean.SpecialContentBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo;
import com.galtenor.kxqp.gs.dialog.CommonDialog3;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.download.DownloadDisposableCallback;
import com.galtenor.kxqp.gs.download.ThirdLinkCallback;
import com.galtenor.kxqp.gs.executor.TaskExecutor;
import com.galtenor.kxqp.gs.game.AddGameManager;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.ui.PayWayPopup;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.router.account.LoginRouterFactory;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.feedback.ShowFeedbackResultDialog;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;
import com.galtenor.kxqp.gs.ui.gaccount.receive.GAccountResultHelper;
import com.galtenor.kxqp.gs.ui.googlecard.GoogleCardHelper;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.search.SubmitActivity;
import com.galtenor.kxqp.gs.ui.search.v2.SearchActivity;
import com.galtenor.kxqp.gs.util.AccountUtil;
import com.galtenor.kxqp.gs.util.AccountUtil2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ChannelUtil;
import com.galtenor.kxqp.gs.util.CommonUtils;
import com.galtenor.kxqp.gs.util.ComplianceManager;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.GreenButtonChecker;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PermissionUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.refresh.PullToRefreshView;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.repository.DetailRepository;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.task.store.PayUtil;
import com.galtenor.kxqp.ui.detail.category.CC1Tag;
import com.galtenor.kxqp.ui.detail.category.CategoryListActivity;
import com.galtenor.kxqp.util.ThirdLinkJumper;

import io.github.prototypez.service.account.request.LoginRequest;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListFragment extends BaseLazyFragment implements AbsListView.OnScrollListener, SearchContract.ResultView {

    private static final String TAG = "SearchListFragment";
    /**
     * Reads the fields at call time rather than copying them, so the adapter sees the current
     * keyword and resultCount even after setKeyword or a new search changes them.
     */
    private SearchListFragment.KeywordProvider keywordProvider = new SearchListFragment.KeywordProvider() {
        @Override
        public String getKeyword() {
            return keyword;
        }

        @Override
        public int getResultCount() {
            return resultCount;
        }
    };

    /**
     * Only MSG_REFRESH, MSG_SEARCH_RESPONSE, MSG_SWITCH_SOURCE and MSG_STOP_REFRESH are handled by
     * the handler. MSG_SWITCH_GOOGLE is used only as the message and dialog type passed between
     * onOpenApp and showRegisterDialog.
     */
    private static final int MSG_REFRESH = 0;

    private static final int MSG_SEARCH_RESPONSE = 1;
    private static final int MSG_SWITCH_SOURCE = 2;
    private static final int MSG_STOP_REFRESH = 3;
    private static final int MSG_SWITCH_GOOGLE = 7;

    /**
     * Checked in onActivityResult. It shares the value 1 with REQUEST_STORAGE_FROM_SETTINGS, but
     * that code is only compared in onRequestPermissionsResult, so the two never meet.
     */
    private static final int REQUEST_GOOGLE_ACCOUNT = 1;

    private LinearLayout cd1Layout;
    private LinearLayout specialContentLayout;
    private PullToRefreshView refreshView;

    private ListView listView;
    private TextView noDataText;
    private SearchResultAdapter adapter;
    /**
     * Filled only by the ListView item-click listener, not by the adapter's own item callback.
     * clearClickedPkgs reports it together with the keyword, and setKeyword empties it afterwards.
     */
    private Set<String> clickedPkgs = new HashSet<>();
    /**
     * The same list instance is handed to the SearchResultAdapter constructor and then changed in
     * place. Observers, click handlers and onOpenApp index into it by adapter position, so inserts
     * at 0 and removals shift every later row.
     */
    private List<SearchBean> searchBeans = new ArrayList<>();
    private int listSize;
    /**
     * city, cityId and cities are set only from the CityBean in the arguments or saved state;
     * cities holds at most that one bean.
     */
    private CityBean city = null;
    private String cityId;
    private List<CityBean> cities = new ArrayList<>();
    private String keyword;
    /**
     * Tab index from the arguments. It is passed to presenter.search and to the market-open
     * statistics, and is kept unchanged when the stored value is negative.
     */
    private int index;
    private LoadingDialog switchDialog;
    private ThirdLinkDialog thirdLinkDialog;
    /**
     * Maps package name to bean for the latest server response only, rebuilt on every non-empty
     * response before local games are added. The package add/remove handlers use it to tell
     * server-returned apps from rows inserted locally.
     */
    private Map<String, SearchBean> pkgSearchBeans;

    /**
     * Kept by onScrollStateChanged; refreshItemView drops single-row redraws while this is true.
     */
    private boolean isScrolling = false;
    private List<SearchBean> pendingResults;
    /**
     * Reset to 0 by doSearch when the keyword or city changes. It is set to the size of the first
     * non-empty response, and while it stays 0 every response triggers reportSearchResult again.
     */
    private int resultCount;
    private List<ThirdLink> thirdLinks;

    /**
     * fromSearchType and biSearchWay come from the arguments or setters. They are not saved in
     * onSaveInstanceState, so after a restore they fall back to 0 and the default label.
     */
    private int fromSearchType = 0;
    private String biSearchWay = "手动搜索";

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that builds the fragment. onSearchResponse and sendRefreshMessage post here so that view
     * changes happen on that thread. onDestroy nulls the handler to silence late callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    AccountUtil.showError(context, TAG);
                    break;
                case MSG_SEARCH_RESPONSE:
                    // arg1 carries the presenter's result flag. Any non-empty presenter error
                    // message is shown before the flag is examined, whatever the flag is.
                    int flag = msg.arg1;
                    Log.d(TAG, "handleMessage:MSG_SEARCH_RESPONSE-- flag = " + flag);
                    if(!TextUtils.isEmpty(((SearchContract.Presenter) presenter).getErrorMessage())){
                        Toast.makeText(context,((SearchContract.Presenter) presenter).getErrorMessage(),Toast.LENGTH_SHORT).show();
                    }
                    // Flag 0 is the network-failure case: it hides the empty text, shows a toast,
                    // clears the adapter's keyword and frees searchInProgress so the next doSearch
                    // sends a new request.
                    if (flag == 0) {
                        noDataText.setVisibility(View.GONE);
                        Toast.makeText(appContext, ResourceUtil2.getString(appContext, "net_unusable"),
                                Toast.LENGTH_SHORT).show();
                        adapter.setKeyword(null);
                        searchInProgress = false;
                    } else if (flag == 2) {
                        noDataText.setVisibility(View.GONE);
                        StatisticsGS.getInstance().uploadUserAction(appContext, 24);
                        setSearchResults((List<SearchBean>) msg.obj);
                        Log.d(TAG, "GET SUCCESS");
                    } else if (flag == 4) {
                        LogUtil.d("SearchProvider","isVisible " + visibleToUser);
                        // Checks the accumulated searchBeans, not this response. A last page that
                        // adds nothing after earlier pages therefore does not count as "no
                        // result".
                        boolean isEmpty = ListUtil.isEmpty(searchBeans);
                        LogUtil.d(TAG,"handleMessage: isBad app" + ((SearchContract.Presenter) presenter).isBadApp() + " empty:" + isEmpty);
                        if(((SearchContract.Presenter) presenter).isBadApp()) {
                            noDataText.setVisibility(View.GONE);
                            adapter.showNoResult();
                        } else if(isEmpty){
                            if (visibleToUser) {
                                Toast.makeText(appContext, ResourceUtil2.getString(appContext, "no_result"),
                                        Toast.LENGTH_SHORT ).show();
                            }
                            adapter.showNoResult();
                        } else {
                            adapter.showEmpty();
                        }

                        // The pull-to-refresh spinner is stopped here and by MSG_STOP_REFRESH;
                        // flags 0, 2 and 3 leave it running.
                        refreshView.setRefreshing(false);
                    } else if (flag == 3) {
                        noDataText.setVisibility(View.VISIBLE);
                        searchInProgress = false;
                    }
                    break;
                case MSG_SWITCH_SOURCE:
                    showSwitchDialog();
                    break;
                case MSG_STOP_REFRESH:
                    refreshView.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * The argument keys must match initArguments and onSaveInstanceState. Both page-description
     * keys start empty, and setLazyLoad(1) is passed to the base lazy-fragment class.
     */
    public static SearchListFragment newInstance(String keyWord, CityBean bean, int index,int fromType,String biSearchWay) {
        SearchListFragment fragment = new SearchListFragment();

        Bundle args = new Bundle();
        args.putString("keyWord", keyWord);
        args.putParcelable("bean", bean);
        args.putInt("index", index);
        args.putInt("keyFromSearchType",fromType);
        args.putString("keyBiSearchWay",biSearchWay);
        args.putString("key_current_page_first_des", BiDefaults.PageDes.EMPTY);
        args.putString("key_current_page_second_des", BiDefaults.PageDes.EMPTY);
        fragment.setLazyLoad(1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        return createSearchPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments(savedInstanceState);
        goodsPayHelper = new BannerListener(context);
        configHelper = ComplianceManager.getInstance(context);
        observeAppInfoChanges();
        observeAppEvents();
        observeSubscribeEvents();
    }

    @Override
    protected void registerLoginReceiver(){
        super.registerLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + ".user_login_in");
        context.registerReceiver(loginReceiver, filter);
    }

    /**
     * Saved state takes priority over the original arguments. An empty keyword, a null bean or a
     * negative index leaves the current field unchanged. For example, arguments with index -1 keep
     * this.index at its default of 0.
     */
    private void initArguments(Bundle savedInstanceState) {
        Bundle data = null;
        if (savedInstanceState == null) {
            data = getArguments();
            LogUtil.d(TAG, "LOVEYOU getItem3: " + data);
        }else{
            data = savedInstanceState;
        }

        if (data != null) {
            int index = data.getInt("index", -1);
            String temp = data.getString("keyWord");
            CityBean bean = data.getParcelable("bean");
            fromSearchType = data.getInt("keyFromSearchType", 0);
            biSearchWay = data.getString("keyBiSearchWay", "手动搜索");
            LogUtil.d(TAG, "onViewCreated index: " + index + " keyWord: " + temp + " bean: " + bean
                    + " biSearchWay:" + biSearchWay +" fromType:"+fromSearchType);
            if (bean != null) {
                // The argument bean becomes the current city and the only entry in cities, and its
                // id is used for search requests and statistics.
                cities.clear();
                cities.add(bean);
                this.city = bean;
                cityId = bean.getId();
            }
            if (!TextUtils.isEmpty(temp)) {
                keyword = temp;

                LogUtil.d(TAG, String.format("SearchListFragment/initSearchArguments:thread(%s) mKeyWord(%s)",
                        Thread.currentThread().getName(), keyword));
            }
            if (index >= 0) {
                this.index = index;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.d(TAG, "LOVEYOU getItem2: " + savedInstanceState);
        // The presenter reaches the adapter only when both exist at this point; the adapter is
        // built in initViews.
        if(presenter!=null && adapter!=null){
            adapter.setPresenter((SearchPresenterImpl) presenter);
        }

        // Purchase state is watched only on compliant builds that are also Google builds or have
        // GP enabled. The observation is tied to this fragment's lifecycle, and buyObserver
        // rewrites isBuy on every row.
        if(GSUtil.isCompliance(context)&&(GSUtil.isGoogleBuild(context)||GSUtil.isGpEnabled(context))){
            AppRepository.getInstance(context).getBuyList().observe(this, buyObserver);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the three keys that initArguments reads back from saved state; the search-way
        // fields are not saved.
        outState.putString("keyWord", keyword);
        outState.putParcelable("bean", city);
        outState.putInt("index", index);
        LogUtil.d(TAG, "LOVEYOU getItem outState: " + outState);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(appContext, "fragment_search_result");
    }

    @Override
    protected void initViews() {
        refreshView = rootView.findViewById(R.id.pull_refresh);
        cd1Layout = rootView.findViewById(R.id.cd1_layout);
        specialContentLayout = rootView.findViewById(R.id.special_content_layout);
        noDataText = rootView.findViewById(R.id.tv_no_data);
        listView = rootView.findViewById(R.id.search_list_view);
        if (adapter == null) {
            adapter = new SearchResultAdapter(context, searchBeans);
            adapter.setDisposable(mCompositeDisposable);
            adapter.setPageListener(pageListener);
            adapter.setVisibleListener(visibleListener);
            adapter.setPageDes(mPageDes);
            adapter.setThirdLinkListener(thirdLinkListener);
            adapter.setGoodsClickListener(goodsClickListener);
            adapter.setKeywordProvider(keywordProvider);
            // The submit action opens SubmitActivity with the current keyword. The slide animation
            // is applied only when the context is an Activity, because overridePendingTransition
            // exists only there.
            adapter.setSubmitListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    Intent intent = new Intent(context, SubmitActivity.class);
                    intent.putExtra("search", getKeyword());
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(ResourceUtil2.getAnimId(context,
                                "act_up_in"), ResourceUtil2.getAnimId(context, "act_up_out"));
                    }
                }
            });
            // The adapter reports clicks by package name, so the row index is found by a linear
            // scan. The ad row is excluded before the click is reported and the detail page is
            // opened.
            adapter.setItemClickListener(new SearchResultAdapter.ItemClickCallback() {
                @Override
                public void onItemClick(String pkgName) {
                    Log.d(TAG, "setOnItemClickSend onItemClick: ");
                    int index = -1;
                    for (SearchBean bean : searchBeans) {
                        index++;
                        if (bean.getPkgName().equals(pkgName)) {
                            break;
                        }
                    }
                    if (index >= 0) {
                        //屏蔽广告点击上报
                        if (index == adapter.getAdPosition()) {
                            return;
                        }
                        SearchBean bean = searchBeans.get(index);
                        BiUploadHelper.getInstance().reportAppClick(bean.getAppInfo(context), "详情页", keyword, "" + resultCount);
                        ((SearchContract.Presenter) presenter).openDetail(bean.getName(), index);
                    }
                }
            });
            adapter.setDownloadListener(downloadListener);
            adapter.setPermissionCallback(permissionCallback);
            listView.setOnScrollListener(this);
            listView.setAdapter(adapter);
        }
        // The A/B click groups first record the tapped package in preferences. View type 2 is
        // ignored. Type 3 opens the row's jumpUrl in a web view and reports a hot-spot click. The
        // ad row is skipped, and any other row opens its detail page and is added to clickedPkgs.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Tracker.onItemClick(adapterView, view, i, l);
                if (AbTestConfig.isClickRecordGroup() || AbTestConfig.isClickTestGroup()) {
                    // Guards against footer or loading rows, whose positions lie past the end of
                    // searchBeans.
                    if (i < searchBeans.size()) {
                        SearchBean searchBean = searchBeans.get(i);
                        if (searchBean != null && !StringUtils.isEmpty(searchBean.getPkgName())) {
                            String pkgName = searchBean.getPkgName();
                            Log.d(TAG, "searchListView  clickSearchApp  " + pkgName + "  bean = " + searchBean.toString());
                            SharedPrefsHelper.getInstance(context, "sp_config").putString("sp_key_test_click_search_app", pkgName);
                        }
                    }
                }
                int itemType = adapter.getItemViewType(i);
                if (2 == itemType) {
                    return;
                } else if(3 == itemType){
                    String jumpUrl = searchBeans.get(i).jumpUrl;
                    CommonWebViewActivity.startActivity(getContext(), jumpUrl);
                    //热点点击事件上报
                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.current_page = "搜索页";
                    biEventClick.button_name = keyword;
                    BiUploadHelper.getInstance().report(biEventClick);
                    return;
                }
                if (i == adapter.getAdPosition()) {
                    return;
                }
                SearchBean bean = searchBeans.get(i);
                BiUploadHelper.getInstance().reportAppClick(bean.getAppInfo(context), "详情页", keyword, "" + resultCount);
                ((SearchContract.Presenter) presenter).openDetail(bean.getName(), i);
                clickedPkgs.add(bean.getPkgName());
            }
        });
        refreshView.setOnRefreshListener(refreshListener);
        initCompliance();
    }

    /**
     * Uses the bean's name as the package id in a market URI, limits the intent to the store
     * package, and starts it through AppCloneManager with 0 as its first argument.
     */
    private void openMarketDetail(int pos) {
        String app = searchBeans.get(pos).getName();
        StatisticsGS.getInstance().uploadUserAction(appContext, 27, index, app, cityId);
        AppCloneManager helper = AppCloneManager.getInstance();
        Uri uri = Uri.parse("market://details?id=" + app);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        helper.startActivity(0, intent);
    }

    /**
     * Builds the prompt shown before opening a market page. Only MSG_SWITCH_GOOGLE fills in the
     * text, title and theme. The positive button switches the region to the current cityId and
     * then opens the row at msg.arg1. The negative button launches the hosted app named in the
     * call, using a login bundle built by PlatSdk.
     */
    private void showRegisterDialog(Message msg) {
        String columnName = null;
        if (msg.what == MSG_SWITCH_GOOGLE) {
            columnName = "dialog_with_image";
        }

        final CommonDialog3 dialog
                = new CommonDialog3(context, ResourceUtil2.getStyleId
                (appContext, "theme_dialog_no_title2"), columnName);
        dialog.setButtonListener(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int what, Message msg, int index) {
                if (what == MSG_SWITCH_GOOGLE) {
                    GaltenorAppInfo info = (GaltenorAppInfo) msg.obj;
                    int pos = msg.arg1;
                    if (info != null) {
                        StatisticsGS.getInstance().
                                uploadUserAction(appContext, 139, 2, 1);
                        switchVpnArea(pos, cityId, cityId);
                    }
                }
            }

            @Override
            public void onNegative(int what, Message msg, int index) {
                if (what == MSG_SWITCH_GOOGLE) {
                    GaltenorAppInfo info = GSUtil.getAppInfo("com.exce.wv", appContext);
                    if (info != null) {
                        StatisticsGS.getInstance().
                                uploadUserAction(appContext, 139, 3, 1);
                        PlatSdk plat = PlatSdk.getInstance();
                        Bundle extras = plat.buildLoginBundle(1, appContext);
                        plat.startAppNew(activity, info.getPath(), info.getAppPackageName(), info.getUid(), extras);
                    }
                }
            }
        });
        if (!dialog.isShowing()) {
            String message = "";
            String content = null;
            String negative = "";
            if (msg.what == MSG_SWITCH_GOOGLE) {
                StatisticsGS.getInstance().
                        uploadUserAction(appContext, 139, 1, 1);
                // Sets the flag that onOpenApp checks, so after the first showing later taps skip
                // this dialog and switch the region directly.
                SharedPrefsHelper.getInstance(appContext, "sp_total_info").putBoolean(".sp.register.toast.dialog", true);
                message = ResourceUtil2.getString(appContext, "register_dialog_content");
                content = ResourceUtil2.getString(appContext,
                        "btn_register_google_account");
                negative = ResourceUtil2.getString(appContext, "btn_enter_google_play");
                dialog.setTitleShown(true);
            }
            // show() runs before the type, message and text are set, so the dialog is filled after
            // it appears; the button callbacks read the message passed to setMessage.
            dialog.show();
            dialog.setType(msg.what);
            dialog.setMessage(msg);
            dialog.setContent(message);
            dialog.setButtons(true, negative, content);
            if (msg.what == MSG_SWITCH_GOOGLE) {
                dialog.setTheme("green_main_theme", appContext);
            }
        }
    }

    public SearchContract.Presenter createSearchPresenter() {
        return new SearchPresenterImpl(this, context);
    }

    /**
     * Reports the clicks collected under the old keyword before replacing it, then empties the
     * set. Swapping these steps would file the clicks under the new keyword.
     */
    public void setKeyword(String keyword) {
        clearClickedPkgs();
        clickedPkgs.clear();
        this.keyword = keyword;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getCityId() {
        return StringUtils.nullToEmpty(cityId);
    }

    @Override
    public void onNetworkUnavailable() {
        showSwitchDialog();
    }

    @Override
    public void onSearchError() {
        showSwitchDialog();
    }

    @Override
    public void onSearchResponse(int flag, List<SearchBean> beans, List<ThirdLink> thirdLinks) {
        if (activity != null && handler != null) {
            if (thirdLinks != null) {
                LogUtil.d(TAG, "searchResponse: third_list = " + thirdLinks);
                this.thirdLinks = thirdLinks;
            }
            Message msg = handler.obtainMessage(MSG_SEARCH_RESPONSE);
            msg.arg1 = flag;
            //搜索日志上报
            reportSearchResult(beans);
            if (beans != null && beans.size() > 0) {
                //对结果的处理，用于上报给统计
                if (resultCount == 0) {
                    resultCount = beans.size();
                }

                // Indexes the locally added games by package name so they can be matched against
                // the response and removed once handled.
                List<AddGameBean> addGameList = AddGameManager.getInstance(context).getAddGames();
                Map<String, AddGameBean> addGameMap = new HashMap<>();
                for (AddGameBean bean : addGameList) {
                    addGameMap.put(bean.packageName, bean);
                }

                // Rebuilt from this response only. After page two arrives, page-one packages are
                // no longer in the map even though their rows remain in searchBeans.
                if (pkgSearchBeans == null) {
                    pkgSearchBeans = new HashMap<>();
                    for (int i = 0; i < beans.size(); i++) {
                        SearchBean searchBean = beans.get(i);
                        pkgSearchBeans.put(searchBean.getPkgName(), searchBean);
                    }
                } else {
                    pkgSearchBeans.clear();
                    for (int i = 0; i < beans.size(); i++) {
                        SearchBean searchBean = beans.get(i);
                        pkgSearchBeans.put(searchBean.getPkgName(), searchBean);
                    }
                }

                // 服务器返回的本地应用不再单独添加
                for (SearchBean searchBean : beans) {
                    // A local game the server also returned is marked local when local apps are
                    // visible, and is removed from the map so it is not inserted again below.
                    if (searchBean == null || !addGameMap.containsKey(searchBean.getPkgName())) {
                        continue;
                    }
                    if (GSUtil.isLocalAppVisible(context)) {
                        searchBean.isLocalApp = true;
                        searchBean.isExistInServer = true;
                    }
                    addGameMap.remove(searchBean.getPkgName());
                }

                // 服务器没有返回、但和搜索关键词有关的本地应用，添加进搜索列表
                if (addGameMap.size() > 0) {
                    Collection<AddGameBean> addGameBeans = addGameMap.values();
                    for (AddGameBean addGameBean : addGameBeans) {
                        // Matches in either direction. Keyword "Chess" matches app "Chess Pro",
                        // and keyword "Chess Pro 2" matches app "Chess". Matching games become
                        // rows at the top with price "0.00" and isExistInServer false.
                        if (keyword.contains(addGameBean.appName) || addGameBean.appName.contains(keyword)) {
                            SearchBean searchBean = new SearchBean("", "", addGameBean.iconPath, addGameBean.appName, "0.00",
                                    0.0, addGameBean.appName);
                            searchBean.isLocalApp = true;
                            searchBean.isExistInServer = false;
                            searchBean.setPkgName(addGameBean.packageName);
                            beans.add(0, searchBean);
                        }
                    }
                }
                addGameMap.clear();
                addGameList.clear();
            }
            // The handler receives this list, including any local rows inserted above, or null
            // when the presenter sent null.
            msg.obj = beans;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            // A one-shot follow-up after a subscribe success: the static flag and the stored
            // package are both cleared first, so it runs once. Then the first row whose app info
            // has that package is loaded with loginCallback, and the method returns.
            if (UpdateDialogLauncher.subscribeSuccessPending) {
                UpdateDialogLauncher.subscribeSuccessPending = false;
                String currentPkgName = SharedPrefsHelper.getInstance(context, "sp_config").getString("_sp_key_gp_game_op_subscribe_success", "");
                if (!TextUtils.isEmpty(currentPkgName)) {
                    SharedPrefsHelper.getInstance(context, "sp_config").putString("_sp_key_gp_game_op_subscribe_success", "");
                    int size = beans != null ? beans.size() : 0;
                    for (int i = 0; i < size; i++) {
                        SearchBean searchBean = beans.get(i);
                        GaltenorAppInfo galtenorAppInfo = searchBean.getAppInfo(context);
                        if (galtenorAppInfo != null && TextUtils.equals(galtenorAppInfo.getAppPackageName(), currentPkgName)) {
                            Log.d(TAG, "onResume: itemData::" + galtenorAppInfo);
                            ImageLoader imageLoader = new ImageLoader(context);
                            galtenorAppInfo.fromPage = mPageDes.firstPage;
                            imageLoader.load(galtenorAppInfo, loginCallback);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 首次拿到结果的时候进行上报
     */
    private void reportSearchResult(List<SearchBean> data) {
        if(resultCount == 0){
            String isNull = data == null?"否" : "是";
            String isEmpty = (data == null || data.size() == 0)? "是" : "否";
            BiUploadHelper.getInstance().reportSearchResult(mPageDes.firstPage,keyword,biSearchWay,isNull,isEmpty);
        }
    }

    @Override
    public void showCategoryTag(final CC1Tag tag) {
        if (!GSUtil.isCategoryEnabled(context)) {
            return;
        }
        if (cd1Layout == null) {
            return;
        }
        // Posted to the main thread because the presenter may call this from a worker thread.
        TaskExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (null == tag) {
                    cd1Layout.setVisibility(View.GONE);
                } else {
                    if (tag.pkgNum > 10) {
                        cd1Layout.setVisibility(View.VISIBLE);
                        cd1Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.onClick(v);
                                CategoryListActivity.startSelfWithPage(context, tag.tagId, tag.tag, 1, "globalSearch","动态标签页",
                                        "动态标签页_" + tag.tag);
                                reportCategoryClick("搜索结果栏标签-" + tag.tag);
                                BiEventContent biEventContent = new BiEventContent();
                                biEventContent.current_page = "动态标签页";
                                biEventContent.expose_banner_area = "动态标签页_" + tag.tag;
                                BiEventUploader.getInstance().upload(biEventContent);
                            }
                        });
                        //设置标签文字
                        TextView cd11Text = cd1Layout.findViewById(R.id.tv_tag);
                        // Falls back to a built-in format string when the resource lookup returns
                        // null, so String.format always gets a pattern containing %s.
                        String format = ResourceUtil2.getString(context, "category_tag");
                        if (null == format) {
                            format = "「%s」游戏";
                        }
                        if (null != cd11Text) {
                            cd11Text.setText(String.format(format, tag.tag));
                        }
                    }
                }
            }
        });

    }

    /**
     * Reports a category click using the current page description, with the event name placed
     * inside the button-function text.
     */
    private void reportCategoryClick(String event) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = mPageDes.firstPage;
        biEventClick.expose_banner_area = mPageDes.secondArea;
        biEventClick.page_type = "主页";
        biEventClick.button_function = "去" + event + "列表";
        BiUploadHelper.getInstance().report(biEventClick);
    }

    @Override
    public void showSpecialContent(final SpecialContentBean specialContent) {
        if (null == specialContentLayout) {
            return;
        }
        TaskExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (specialContent == null) {
                    specialContentLayout.setVisibility(View.GONE);
                } else {
                    if(((SearchContract.Presenter) presenter).isBadApp() && !specialContent.notice.contains("谷歌三件套")) {
                        specialContentLayout.setVisibility(View.VISIBLE);
                        final TextView textView = specialContentLayout.findViewById(R.id.special_content);
                        textView.setText(specialContent.notice);
                        // The jump button appears only when there is a label. updateJumpButton may
                        // then hide it again depending on the jump type and compliance state.
                        if (!TextUtils.isEmpty(specialContent.jumpname)) {
                            Button btn = specialContentLayout.findViewById(R.id.jump_btn);
                            btn.setVisibility(View.VISIBLE);
                            btn.setText(specialContent.jumpname);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    jumpSpecialContent(specialContent);
                                }
                            });
                            updateJumpButton(specialContent.jumptype, btn);
                        }
                    }
                }
            }
        });
    }

    /**
     * Jump types 1 to 6 open the primary page, secondary page, account card, main screen,
     * download-assistance page and account screen. Any other value does nothing.
     */
    private void jumpSpecialContent(SpecialContentBean specialContent) {
        switch (specialContent.jumptype) {
            case 1:
                MainActivity.launch(context, MainPageConfig.getPrimaryPage());
                break;
            case 2:
                MainActivity.launch(context, MainPageConfig.getSecondaryPage());
                break;
            case 3:
                GoogleCardHelper.launch(context, GAccountActivity.class, 102);
                break;
            case 4:
                MainActivity.launch(context);
                break;
            case 5:
                Intent intent = new Intent();
                intent.putExtra("page", 1);
                // On a 64-bit architecture the page title uses the 32-bit assistance string
                // resource instead.
                int downloadAssistance = R.string.download_assistance;
                if (ArchCompatManager.getInstance(context).is64Bit()) {
                    downloadAssistance = R.string.download_assistance32;
                }
                intent.putExtra("title", context.getString(downloadAssistance));
                intent.setComponent(new ComponentName(context, CommonActivity.class));
                context.startActivity(intent);
                break;
            case 6:
                AccountUtil2.openAccount(context);
                break;
        }
    }

    /**
     * Types 1 and 2 need compliance plus a region or permission check. Type 3 follows a preference
     * flag. Type 6 needs a domestic or payment-supported build that is neither blocked nor
     * restricted. Types 4, 5 and any other value stay visible.
     */
    private void updateJumpButton(int type, Button button) {
        ComplianceManager complianceManager = ComplianceManager.getInstance(context);
        final boolean show;
        switch (type) {
            case 1:{
                show = complianceManager.isCompliant() && complianceManager.isEnabledForRegion();
                break;
            }
            case 2: {
                show = complianceManager.isCompliant() && complianceManager.isAllowed();
                break;
            }
            case 3:{
                show = SharedPrefsHelper.getInstance(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE",false);
                break;
            }
            case 6: {
                boolean isGoogleVersion = CommonUtils.isDomestic() || PayUtil.isSupported(getContext());
                show = isGoogleVersion && !GreenButtonChecker.isBlocked(getContext()) && !GSUtil.isRestricted(getContext());
                break;
            }
            default: {
                show = true;
            }
        }
        button.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    private void refreshList(List<SearchBean> list) {
        // Whatever list is passed, the adapter is reset to searchBeans. Only the non-empty branch
        // registers state observers for the rows again.
        if (list == null || list.size() == 0) {
            adapter.clearData();
            if (adapter != null) {
                adapter.setData(searchBeans);
            }
        } else {
            registerProgressListeners();

            if (adapter != null) {
                adapter.setData(searchBeans);
            }
        }
    }

    private boolean isComplianceAllowed() {
        // True only when the compliance manager is compliant and also reports that a check is
        // needed.
        ComplianceManager helper = ComplianceManager.getInstance(context);
        boolean openCheck = helper.isCompliant() && helper.needsCheck();
        return openCheck;
    }

    public void setSearchResults(List<SearchBean> list) {
        // An empty or null page clears the adapter data but leaves listSize and the observers
        // unchanged.
        if (list == null || list.size() == 0) {
            adapter.clearData();
        } else {
            listSize = list.size();
            // Merges through indexOf, which relies on SearchBean.equals. With rows [A, B] and a
            // new page [B, C], the result is [A, B updated from the new B, C].
            if (this.searchBeans != null) {
                for (SearchBean newBean : list) {
                    int index = this.searchBeans.indexOf(newBean);
                    if (index == -1) {
                        this.searchBeans.add(newBean);
                    } else {
                        SearchBean oldBean = this.searchBeans.get(index);
                        oldBean.updateFrom(newBean);
                    }
                }
                // Observers are registered again for every row, not only the new ones, so earlier
                // rows gain additional observers with each page.
                registerProgressListeners();
            } else {
                this.searchBeans = list;
                registerProgressListeners();
            }

            searchBeans.iterator();

            if (adapter != null) {
                adapter.setData(searchBeans);
            }
        }
    }

    /**
     * Rewrites the empty-state text whenever the compliance connection changes. It is added in
     * initCompliance and removed in onDestroyView.
     */
    private ComplianceManager.ConnectionListener complianceListener = new ComplianceManager.ConnectionListener() {
        @Override
        public void onConnectionChanged() {
            updateEmptyText();
        }
    };
    private ComplianceManager configHelper;
    private ComplianceManager complianceHelper;

    private void initCompliance() {
        // complianceHelper must be set before updateEmptyText runs, because that method reads it
        // without a null check.
        complianceHelper = ComplianceManager.getInstance(context);
        complianceHelper.addConnectionListener(complianceListener);
        updateEmptyText();
    }

    private void updateEmptyText() {
        if (noDataText == null || context == null) {
            return;
        }
        // Chooses between the compliance notice and the plain no-content text, depending on
        // whether the compliance manager is currently showing.
        noDataText.setText(ResourceUtil2.getString(context,
                complianceHelper.isShowing() ? "compliance_content_notice_text" : "no_content"));
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (adapter != null) {
            adapter.setVisibleListener(visibleListener);
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (adapter != null) {
            adapter.setVisibleListener(visibleListener);
        }
    }

    public void setFromType(int type){
        this.fromSearchType = type;
    }

    public void setBiSearchWay(String searchWay){
        this.biSearchWay = searchWay;
    }

    /**
     * Redraws one row in place without notifying the whole adapter. Nothing happens during a
     * scroll, when the row is above the first visible position, or when it has no child view.
     */
    public void refreshItemView(int pos, SearchBean bean) {
        if (isScrolling) {
            return;
        }
        // Turns an adapter position into a child index. With the first visible position at 10,
        // position 12 is child 2.
        int key = pos - listView.getFirstVisiblePosition();
        if (key >= 0) {
            View view = listView.getChildAt(key);
            if (view == null) {
                return;
            }
            adapter.refreshItemView(view, bean, pos);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (SCROLL_STATE_IDLE == scrollState) {
            int currentPosition = listView.getLastVisiblePosition();
            if (adapter.getCount() - 1 == currentPosition) {
                adapter.loadMore();
            }
            isScrolling = false;
        } else {
            isScrolling = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Passes each download subscription to the base fragment's addDisposable.
     */
    private DownloadDisposableCallback downloadListener = new DownloadDisposableCallback() {
        @Override
        public void onSubscribe(Disposable disposable) {
            addDisposable(disposable);
        }
    };

    private ThirdLinkCallback thirdLinkListener = new ThirdLinkCallback<List<ThirdLink>>() {
        // Creates a new dialog for each result. The field is nulled on dismiss, so
        // thirdLinkClickListener dismisses only a dialog that is still open.
        @Override
        public void onResult(List<ThirdLink> thirdLinkList) {
            thirdLinkDialog = new ThirdLinkDialog(context, thirdLinkList, thirdLinkClickListener);
            thirdLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    thirdLinkDialog = null;
                }
            });
            thirdLinkDialog.show();
        }
    };

    private ItemClickListener thirdLinkClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, final Object data, final int position) {
            LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " data != null :" + (data != null));
            if (data != null) {
                LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " data instanceof ThirdLink :" + (data instanceof ThirdLink));
            }
            SharedPrefsHelper.getInstance(context, "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false).booleanValue();
            UserInfoHelper.getInstance().checkAntiAddiction(context);
            if (thirdLinkDialog != null) {
                thirdLinkDialog.dismiss();
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (data != null && data instanceof ThirdLink) {
                        ThirdLink thirdLink = (ThirdLink) data;
                        LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " thirdLink:" + thirdLink);
                        BiAppUploadInfo uploadInfo = thirdLink.mBiAppUploadInfo;
                        if (uploadInfo != null) {
                            uploadInfo.keyword_search = keyword;
                        }
                        if (!TextUtils.isEmpty(thirdLink.pkgName)) {
                            StatisticsManager2.getInstance().track(context, thirdLink.pkgName, thirdLink.sourceFromMarket,null, position + 1, 1);
                        }
                        ThirdLinkJumper.openLink(thirdLink, context, TAG);
                    }
                }
            };

            // Outside the China channel, with network available and the user not having opted out,
            // the jump is wrapped in TimeErrorInterceptor, which receives the runnable. In all
            // other cases it runs directly.
            boolean isSkipCheck = ChannelUtil.isChinaChannel(context);
            if (!isSkipCheck) {
                boolean doNotShow = SharedPrefsHelper.getInstance(context, "global_config").getBoolean("sp_disable_time_error_not_notice", false);
                if (NetworkStateUtils.isNetworkAvailable(context) && !doNotShow) {
                    TimeErrorInterceptor targetRunnable = new TimeErrorInterceptor(context, runnable);
                    targetRunnable.run();
                    return;
                }
            }
            runnable.run();
        }
    };

    /**
     * Saves the app before starting login. loginReceiver reads pendingAppInfo when the login
     * broadcast arrives and shows that app.
     */
    private ImageCallback loginCallback = new ImageCallback() {
        @Override
        public void onResult(GaltenorAppInfo appInfo) {
            pendingAppInfo = appInfo;
            LoginRequest request = new LoginRequest.Builder(SearchListFragment.this).build();
            LoginRouterFactory.router.invokeLogin(request);
        }
    };

    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the fragment's context, not the context argument that shadows it here, and does
            // nothing if no app is pending.
            if(pendingAppInfo != null){
                ImageLoader.showAppInfo(SearchListFragment.this.context,pendingAppInfo,null,0);
            }
        }
    };

    GaltenorAppInfo pendingAppInfo;

    // 合规状态变化时，补回或移除绿色按钮的应用
    private ComplianceManager.ConnectionListener accountListener = new ComplianceManager.ConnectionListener() {
        @Override
        public void onConnectionChanged() {
            boolean hasGreenBtn = false;
            for (SearchBean bean : searchBeans) {
                if (GreenButtonChecker.isGreenButton(bean.getPkgName())) {
                    hasGreenBtn = true;
                    break;
                }
            }
            if (isComplianceAllowed()) {
                if (!hasGreenBtn && pendingResults != null) {
                    searchBeans.addAll(pendingResults);
                    refreshList(searchBeans);
                }
            } else if (hasGreenBtn) {
                Iterator<SearchBean> iterator = searchBeans.iterator();
                while (iterator.hasNext()) {
                    SearchBean bean = iterator.next();
                    if (GreenButtonChecker.isGreenButton(bean.getPkgName())) {
                        iterator.remove();
                    }
                }
                refreshList(searchBeans);
            }
        }
    };

    private Map<String, Integer> pkgPositions = new HashMap<>();

    /**
     * Binds one AppStateObserver per row to the repository LiveData for that package, tied to this
     * fragment's lifecycle. Each observer starts with the row index and package name that hold at
     * registration.
     */
    private void registerProgressListeners() {
        for (int i = 0; i < searchBeans.size(); i++) {
            pkgPositions.put(searchBeans.get(i).getPkgName(), i);
            AppStateObserver appStateObserver = new AppStateObserver();
            appStateObserver.position = i;
            appStateObserver.pkgName = searchBeans.get(i).getPkgName();
            AppRepository.getInstance(context).observeApp(searchBeans.get(i).getPkgName())
                    .observe(this, appStateObserver);
        }
    }

    @Override
    public void onOpenApp(boolean showDetail, int position) {
        if (ListUtil.isEmpty(searchBeans)) {
            return;
        }
        SearchBean bean = searchBeans.get(position);
        if (showDetail) {
            if (AbTestConfig.isDetailPreloadEnabled(context)) {
                DetailRepository.getInstance(context).preload(bean.getName());
            }
            if (isAdded()) {
                AppDetailActivity.start(context, bean.getName(), "globalSearch", keyword);
            }
        } else {
            if (GreenButtonChecker.getMode(context) == 1) {
                return;
            }
            List<AccountItem> accounts = GSUtil.getAccounts();
            if (accounts != null && accounts.size() > 0) {
                // Once the register dialog has been shown (see showRegisterDialog), later taps
                // switch the region to the current cityId directly.
                if (SharedPrefsHelper.getInstance(appContext, "sp_total_info").getBoolean(".sp.register.toast.dialog", false)) {
                    String region = this.cityId;
                    switchVpnArea(position, region, region);
                } else {
                    GaltenorAppInfo info = GSUtil.getAppInfo("com.android.vending", appContext);
                    Message msg = new Message();
                    msg.obj = info;
                    msg.arg1 = position;
                    msg.what = MSG_SWITCH_GOOGLE;
                    showRegisterDialog(msg);
                }
            } else {
                Intent intent = new Intent(context.getPackageName() + ".action.global.search.start.tourist.app");
                intent.putExtra("intentUrl", "https://play.google.com/store/apps/details?id=" + bean.getName());
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * lastCityId and lastKeyword hold the values the previous doSearch ran with. searchInProgress
     * blocks repeat requests until the handler or the refresh listener clears it.
     */
    String lastCityId = null;
    String lastKeyword = null;
    boolean searchInProgress = false;

    /**
     * Returns until the views exist. If the city or keyword differs from the last call, the rows,
     * count and adapter are reset. A new request is sent only when none is in progress; otherwise
     * an empty list makes SearchActivity show its empty state.
     */
    public void doSearch() {
        LogUtil.d(TAG, "LOVEYOU doSearch==: " + presenter);
        if (noDataText == null) {
            return;
        }
        noDataText.setVisibility(View.GONE);

        if (presenter != null) {
            // On the first call both last values are null, so any non-null keyword or city counts
            // as a change and clears the list.
            if (!TextUtils.equals(lastCityId, cityId) || !TextUtils.equals(lastKeyword, keyword)) {
                //city id 或关键词变化，必须清空列表
                searchInProgress = false;
                resultCount = 0;
                searchBeans.clear();
                if (adapter != null) {
                    adapter.reset();
                }
            }

            Log.d("SearchProvider", "doSearch: " + lastKeyword + "\t" + keyword + "\t" + searchInProgress);

            // Hides the category bar and notice from the previous search before asking the
            // presenter for this tab index.
            if (!searchInProgress) {
                showCategoryTag(null);
                showSpecialContent(null);
                searchInProgress = true;
                if (adapter != null) {
                    adapter.showLoading();
                }
                ((SearchContract.Presenter) presenter).search(index);
            }else {
                if (ListUtil.isEmpty(searchBeans) && getActivity() instanceof SearchActivity){
                    noDataText.setVisibility(View.GONE);
                    ((SearchActivity)getActivity()).showEmptyState();
                }
            }

            // Recorded after every call, so the next call compares against this one whether or not
            // a request was sent.
            lastCityId = cityId;
            lastKeyword = keyword;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        complianceHelper.removeConnectionListener(complianceListener);
        if (goodsPayHelper != null) {
            goodsPayHelper.release();
        }
        context.unregisterReceiver(loginReceiver);
    }

    /**
     * Posted on RxBus. observeAppEvents acts only on the actions "added_package" and
     * "removed_package" and ignores events with a null appInfo.
     */
    public static class PackageEvent {
        public NativeAppInfo appInfo;
        public String action;

        public PackageEvent(NativeAppInfo appInfo, String action) {
            this.appInfo = appInfo;
            this.action = action;
        }
    }

    private Disposable appInfoSubscription;
    private Disposable packageSubscription;
    private Disposable subscribeSubscription;

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((SearchContract.Presenter) presenter).release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (null != appInfoSubscription && !appInfoSubscription.isDisposed()) {
            appInfoSubscription.dispose();
        }
        if (null != packageSubscription && !packageSubscription.isDisposed()) {
            packageSubscription.dispose();
        }
        if (null != subscribeSubscription && !subscribeSubscription.isDisposed()) {
            subscribeSubscription.dispose();
        }
        clearClickedPkgs();
    }

    private void observeAppInfoChanges() {
        // A non-sticky subscription, so it receives only subscribe events posted after onCreate
        // and pushes their app info into the adapter.
        appInfoSubscription = RxBus.getInstance().toObservable(SubscribeInterceptor.SubscribeEvent.class)
                .subscribe(new Consumer<SubscribeInterceptor.SubscribeEvent>() {
                    @Override
                    public void accept(SubscribeInterceptor.SubscribeEvent event) throws Exception {
                        handle(event);
                    }

                    public void handle(SubscribeInterceptor.SubscribeEvent event) {
                        GaltenorAppInfo appInfo = event.getAppInfo();
                        if (appInfo != null) {
                            adapter.updateAppInfo(appInfo);
                        }
                    }
                });
    }

    /**
     * Package changes are applied on the main thread. An added package from the server response is
     * marked local. An added package not in the response whose name matches the keyword is
     * inserted at the top with its own observer. A removed package is unmarked if the server
     * returned it, and otherwise its row and observers are dropped.
     */
    private void observeAppEvents() {
        packageSubscription = RxBus.getInstance().toObservable(PackageEvent.class)
                .subscribe(new Consumer<PackageEvent>() {
                    @Override
                    public void accept(PackageEvent event) throws Exception {
                        handle(event);
                    }

                    public void handle(final PackageEvent event) throws Exception {
                        TaskExecutor.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (event.appInfo == null) {
                                    return;
                                }
                                String packageName = event.appInfo.getPkgName();
                                if ("added_package".equals(event.action)) {
                                    // Packages from the latest server response only change their
                                    // local flags, and only while their download status is 0; the
                                    // row is redrawn in place.
                                    if (pkgSearchBeans != null && pkgSearchBeans.keySet().contains(packageName)) {
                                        if (GSUtil.isLocalAppVisible(context)) {
                                            for (int i = 0; i < searchBeans.size(); i++) {
                                                SearchBean searchBean = searchBeans.get(i);
                                                GaltenorAppInfo appInfo = searchBean.getAppInfo(context);
                                                if (searchBean.getPkgName().equals(packageName)) {
                                                    if (appInfo.getDownloadStatus() == 0) {
                                                        searchBean.isLocalApp = true;
                                                        searchBean.isExistInServer = true;
                                                        refreshItemView(i, searchBean);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // Uses the same two-way name match as onSearchResponse.
                                        // The new row goes to index 0, which shifts every other
                                        // row down, so other observers find their rows again by
                                        // package name.
                                        String appName = event.appInfo.getAppName();
                                        if (keyword.contains(appName) || appName.contains(keyword)) {
                                            String iconPath = event.appInfo.getIconPath();
                                            SearchBean bean = new SearchBean("", "", iconPath, appName, "0.00",
                                                    0.0, appName);
                                            bean.isLocalApp = true;
                                            bean.isExistInServer = false;
                                            bean.setPkgName(packageName);
                                            searchBeans.add(0, bean);
                                            adapter.replaceData(searchBeans);
                                            AppStateObserver appStateObserver = new AppStateObserver();
                                            appStateObserver.position = 0;
                                            appStateObserver.pkgName = packageName;
                                            AppRepository.getInstance(context).observeApp(packageName)
                                                    .observe(SearchListFragment.this, appStateObserver);
                                        }
                                    }
                                } else if ("removed_package".equals(event.action)) {
                                    //服务器返回的应用，只刷新状态
                                    if (pkgSearchBeans != null && pkgSearchBeans.keySet().contains(packageName)) {
                                        if (GSUtil.isLocalAppVisible(context)) {
                                            for (int i = 0; i < searchBeans.size(); i++) {
                                                SearchBean searchBean = searchBeans.get(i);
                                                GaltenorAppInfo appInfo = searchBean.getAppInfo(context);
                                                if (searchBean.getPkgName().equals(packageName)) {
                                                    if (appInfo.downloadStatus == 0) {
                                                        searchBean.isLocalApp = false;
                                                        searchBean.isExistInServer = true;
                                                        refreshItemView(i, searchBean);
                                                    }
                                                    break;
                                                }
                                            }

                                        }
                                    } else {
                                        //服务器未返回的本地应用，删除
                                        for (int i = 0; i < searchBeans.size(); i++) {
                                            // Removes only the first row with this package and
                                            // detaches every observer this fragment has on that
                                            // package's LiveData.
                                            SearchBean searchBean = searchBeans.get(i);
                                            if (packageName.equals(searchBean.getPkgName())) {
                                                searchBeans.remove(searchBean);
                                                AppRepository.getInstance(context)
                                                        .observeApp(packageName).removeObservers(SearchListFragment.this);
                                                adapter.refreshData(searchBeans);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
    }

    private void observeSubscribeEvents() {
        // A sticky subscription replays the last subscribe event even if it was posted before
        // onCreate. The first adapter row for that package is marked subscribed and updated, the
        // mini-program step runs, and the sticky event is removed so it is not replayed again.
        subscribeSubscription = RxBus.getInstance().toObservableSticky(SubscribeInterceptor.SubscribeEvent.class)
                .subscribe(new Consumer<SubscribeInterceptor.SubscribeEvent>() {
                    @Override
                    public void accept(SubscribeInterceptor.SubscribeEvent event) throws Exception {
                        handle(event);
                    }

                    public void handle(SubscribeInterceptor.SubscribeEvent event) throws Exception {
                        if (event != null && event.getAppInfo() != null
                                && !TextUtils.isEmpty(event.getAppInfo().getAppPackageName())) {
                            String pkgName = event.getAppInfo().getAppPackageName();
                            if (adapter != null) {
                                // Walks the adapter's items rather than searchBeans and skips rows
                                // without app info; events lacking a package name are ignored.
                                int count = adapter.getCount();
                                for (int i = 0; i < count; i++) {
                                    SearchBean searchBean = adapter.getItem(i);
                                    GaltenorAppInfo galtenorAppInfo = searchBean.getAppInfo(context);
                                    if (galtenorAppInfo == null) {
                                        continue;
                                    }
                                    if (TextUtils.equals(galtenorAppInfo.appPackageName, pkgName)) {
                                        galtenorAppInfo.setSubscribeState(1);
                                        adapter.updateAppInfo(galtenorAppInfo);
                                        MiniProgramHelper.handle(context, galtenorAppInfo);
                                        RxBus.getInstance().removeSticky(SubscribeInterceptor.SubscribeEvent.class);
                                        break;
                                    }
                                }
                            }

                        }
                    }
                });
    }

    @Override
    public void onResume() {
        // Resumes the mini-program flow when the preference says the user has just come back from
        // it.
        super.onResume();
        //小程序相关
        if (SharedPrefsHelper.getInstance(context, "sp_config").getBoolean("sp_key_is_back_from_add_friends_mini_program", false)) {
            MiniProgramHelper.handle(context);
        }
    }

    /**
     * Keeps one row's app state in step with the repository. position is only a hint: for non-null
     * info it is replaced by the index found by scanning for the package. KOL-event rows are never
     * matched.
     */
    class AppStateObserver implements Observer {
        public int position;
        public String pkgName;

        @Override
        public void onChanged(Object info) {
            updateAppState((GaltenorAppInfo) info);
        }

        public void updateAppState(GaltenorAppInfo info) {
            if (info != null) {
                Log.d(TAG, "onChanged: name = " + info.getAppName()
                        + ", progress = " + info.getDownloadProgress() + "  finalI:" + position);
                // The early return uses the stored hint, so an observer whose hint now lies past
                // the end of the list does nothing even if its package is still present.
                if (position >= searchBeans.size()) {
                    return;
                }
                boolean inList = false;
                for (int i = 0; i < searchBeans.size(); i++) {
                    SearchBean bean = searchBeans.get(i);
                    if (!bean.isKolEvent && info.appPackageName.equals(bean.getPkgName())) {
                        inList = true;
                        position = i;
                        break;
                    }
                }
                if (inList) {
                    GaltenorAppInfo itemInfo = searchBeans.get(position).getAppInfo(context);
                    // Copies the purchase and button fields from the row's current info into the
                    // new object, because the repository's info does not carry them and replacing
                    // it would reset the button.
                    if(itemInfo != null){
                        info.isBuy = itemInfo.isBuy;
                        info.buttonText = itemInfo.buttonText;
                        info.buttonStatus = itemInfo.buttonStatus;
                    }
                    searchBeans.get(position).setAppInfo(info);
                    refreshItemView(position, searchBeans.get(position));
                }
            } else {
                LogUtil.d(TAG, "onChanged: null pkg = " + pkgName + "  finalI:" + position);
                // A null value updates only a market-installed local app (market_install_local
                // equal to 1) whose APK is installed. Its market state is cleared, and the row at
                // the stored position is redrawn.
                if (searchBeans == null || searchBeans.size() <= 0) {
                    return;
                }
                LogUtil.d(TAG, "onChanged: 1 null pkg = " + pkgName + "  finalI:" + position);
                if (position >= searchBeans.size()) {
                    return;
                }
                LogUtil.d(TAG, "onChanged: 2 null pkg = " + pkgName + "  finalI:" + position);
                SearchBean searchBean_update = null;
                for (SearchBean searchBean : searchBeans) {
                    if (!searchBean.isKolEvent && searchBean.getPkgName().equals(pkgName)) {
                        searchBean_update = searchBean;
                        break;
                    }
                }
                LogUtil.d(TAG, "onChanged: searchBean_update:" + searchBean_update);
                if (searchBean_update == null || searchBean_update.isKolEvent) {
                    return;
                } else if (searchBean_update.getAppInfo(context) == null) {
                    return;
                } else if (searchBean_update.getAppInfo(context).market_install_local != 1) {
                    return;
                } else if (!searchBean_update.getAppInfo(context).haveApkInstalled()) {
                    return;
                }
                LogUtil.d(TAG, "onChanged: 1 searchBean_update:" + searchBean_update);
                searchBean_update.clearMyAppinfoMarketState();
                LogUtil.d(TAG, "onChanged: 2 appinfo :" + searchBean_update.getAppInfo(context));
                refreshItemView(position, searchBeans.get(position));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("SearchListFragment", "fuck [data: " + data
                + ",code:" + resultCode + "]");
        // Handles only the account request. RESULT_OK passes the result to the host activity,
        // posts MSG_REFRESH after 200 ms, starts the account service by explicit component and
        // refreshes account results when allowed. RESULT_CANCELED restores the saved account
        // configuration.
        if (requestCode == REQUEST_GOOGLE_ACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                Message msg = handler.obtainMessage(MSG_REFRESH);
                handler.sendMessageDelayed(msg, 200);
                // Starting the service may throw, for example when the component cannot be
                // resolved; the exception is printed and ignored, so the remaining steps still
                // run.
                try {
                    Intent service = new Intent();
                    String pkgName = context.getPackageName();
                    service.setComponent(new ComponentName(pkgName,
                            "com.galtenor.kxqp.gs.service.CustomIntentService"));
                    service.setAction(pkgName + ".google.account.add.success");
                    context.startService(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(GSUtil.isAccountAddable(context)) {
                    GAccountResultHelper.getInstance(context).refresh();
                }

            } else if (resultCode == Activity.RESULT_CANCELED ) {
                //恢复之前保存的账号配置
                TaskExecutor.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefsHelper spHelper = SharedPrefsHelper.getInstance(context, "sp_pre_account_config");
                        StatisticsGS.getInstance().
                                uploadUserAction(context, 47);
                        String config = spHelper.getString("sp_pre_account_config", "");
                        LogUtil.i(TAG, "onActivityResult: ----config: " + config);
                        // An empty saved configuration means there is nothing to restore. After a
                        // restore the value is cleared, so a second cancel does not apply it
                        // again.
                        if (!TextUtils.equals(config, "")) {
                            GSUtil.restoreAccount(SearchListFragment.this.context,
                                    0, config);
                            spHelper.putString("sp_pre_account_config", "");
                        }
                    }
                });
            }
        }
    }

    /**
     * data is the row position passed on to openMarketDetail, and netRegion is the target region.
     * It runs on the main thread. If the VM is still not loaded after init, it does nothing.
     * Otherwise it toggles the switch dialog, switches the proxy only when the region differs,
     * refreshes the region and opens the market page.
     */
    private void switchVpnArea(final int data, final String svrRegion, final String netRegion) {
        TaskExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!GameUtil.isLoaded()) {
                    PlatSdk.getInstance().initVM((Application) context.getApplicationContext());
                }

                boolean ptLoaded = GameUtil.isLoaded();

                Log.d(TAG, ">>> ptLoaded.... " + ptLoaded);

                if (ptLoaded) {
                    String currentRegion = GSUtil.getCurrentRegionId(appContext);
                    Log.d(TAG, ">>> ... " + currentRegion + " netRegin..." + netRegion);

                    sendRefreshMessage();

                    if (!TextUtils.equals(currentRegion, netRegion)) {
                        SharedPrefsHelper.getInstance(appContext, "sp_total_info").putBoolean("sp_disconnectioin", false);

                        // The start time feeds the elapsed milliseconds in the end-of-switch
                        // report, sent together with the previous IP and port saved in
                        // preferences.
                        long startTime = System.currentTimeMillis();
                        SharedPrefsHelper speConfig = SharedPrefsHelper.getInstance(appContext, "sp_config_vpn_regin_id");
                        final String lastWholeIp = speConfig.getString("sp_key_config_vpn_ip_and_port", "");
                        BiUploadHelper.getInstance().reportVpnSwitch(appContext, "是", "发起切换",
                                null, null, 0,null, null, null,
                                null, null);
                        int state = ProxyConfigHelper.switchProxy(appContext, netRegion, true);
                        CityBean cityBean = GSUtil.findCityBean(appContext, netRegion);
                        if (cityBean != null) {
                            final SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(cityBean, null, state);
                            BiUploadHelper.getInstance().reportVpnSwitch(appContext, "是", "结束切换",
                                    switchProxyInfo.isSucceed, switchProxyInfo.failureReason, (int) (System.currentTimeMillis() - startTime),switchProxyInfo.nodeId, switchProxyInfo.nodeArea, switchProxyInfo.nodeType, switchProxyInfo.pkg, lastWholeIp);
                        }
                        // State 1 is the only case that stores the new region id and broadcasts
                        // the package-prefixed area refresh action; other states only report.
                        if (state == 1) {
                            int regionId = GSUtil.getRegionId(appContext, netRegion);
                            GSUtil.setRegionId(appContext, regionId);
                            Intent intent = new Intent();
                            intent.putExtra("state", state);
                            intent.setAction(appContext.getPackageName()
                                    + "regresh.current.connect.area");
                            appContext.sendBroadcast(intent);
                        }
                    }

                    // Runs whether or not a switch happened, so the market page always opens after
                    // the region is refreshed.
                    GSUtil.refreshRegion();
                    openMarketDetail(data);
                }
            }
        });

    }

    private void sendRefreshMessage() {
        // Does nothing after onDestroy; otherwise the handler toggles the switch dialog.
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_SWITCH_SOURCE);
            handler.sendMessage(message);
        }
    }

    private void showSwitchDialog() {
        // Created once and reused. Each call shows the dialog when it is hidden and dismisses it
        // when it is shown, so paired calls open and then close it.
        if (switchDialog == null) {
            switchDialog = new LoadingDialog(context);
        }
        if (!switchDialog.isShowing()) {
            String title = ResourceUtil2.getString(appContext, "switch_now");
            switchDialog.setMessage(title);
            switchDialog.show();
        } else {
            switchDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the switch dialog when the fragment stops so it is not left showing.
        if (switchDialog != null && switchDialog.isShowing()) {
            switchDialog.dismiss();
        }
    }

    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clears the in-progress flag so doSearch re-queries even for an unchanged keyword and
            // city, without clearing the current rows.
            searchInProgress = false;
            doSearch();
        }
    };

    /**
     * Lets the adapter read the current keyword and first-response count when it needs them.
     */
    public interface KeywordProvider {
        String getKeyword();

        int getResultCount();
    }

    /**
     * Built in onCreate and released in onDestroyView; showPayDialog sends the chosen purchase
     * through it.
     */
    public BannerListener goodsPayHelper;

    private BannerListener.GoodsPayListener goodsClickListener = new BannerListener.GoodsPayListener() {
        @Override
        public void onPay(GaltenorAppInfo appInfo) {
            // Copies the package, name and icon into a goods bean; the pay method and goods type
            // are filled in later in showPayDialog.
            AppGoodsBean bean = new AppGoodsBean();
            bean.pkg = appInfo.getAppPackageName();
            bean.appName = appInfo.appName;
            bean.icon = appInfo.getAppIconPath();
            showPayDialog(bean, appInfo);
        }
    };

    private Observer<List<AppBuyBean>> buyObserver = new Observer<List<AppBuyBean>>() {
        @Override
        public void onChanged(List<AppBuyBean> appBuyBeans) {
            updateBuyState(appBuyBeans);
        }

        public void updateBuyState(List<AppBuyBean> appBuyBeans) {
            Log.d(TAG, String.format("onChanged RankingDetailActivity/onChanged:thread(%s)",
                    Thread.currentThread().getName()));
            // An empty or null buy list marks every row as not bought. Otherwise packages are
            // matched through a map, where a later duplicate entry replaces an earlier one, and
            // rows with no entry are also set to 0. Both branches then redraw the whole list.
            if (appBuyBeans == null || appBuyBeans.size() == 0) {
                if (adapter != null && searchBeans != null && searchBeans.size() > 0) {
                    for (SearchBean bean : searchBeans) {
                        GaltenorAppInfo galtenorAppInfo = bean.getAppInfo(context);
                        galtenorAppInfo.isBuy = 0;
                    }
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if (adapter != null && searchBeans != null && searchBeans.size() > 0) {
                Map<String, AppBuyBean> map = new HashMap<>();
                for (int i = 0; i < appBuyBeans.size(); i++) {
                    AppBuyBean buyBean = appBuyBeans.get(i);
                    map.put(buyBean.packageName, buyBean);
                }
                for (SearchBean bean : searchBeans) {
                    if (map.containsKey(bean.getPkgName())) {
                        AppBuyBean buyBean = map.get(bean.getPkgName());
                        // initData must run before isBuy, which reads the state that initData
                        // prepares.
                        buyBean.initData();
                        GaltenorAppInfo galtenorAppInfo = bean.getAppInfo(context);
                        galtenorAppInfo.isBuy = buyBean.isBuy(context) ? 1 : 0;
                    } else {
                        GaltenorAppInfo galtenorAppInfo = bean.getAppInfo(context);
                        galtenorAppInfo.isBuy = 0;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void showPayDialog(final AppGoodsBean bean, GaltenorAppInfo appInfo) {
        // The context is cast to Activity, both for the popup and for the content view the popup
        // is anchored to. Type 1 pays with method 1. Type 2 pays with method 2 only when the
        // package checked in the call is installed, and otherwise shows a toast. Both use goods
        // type 6.
        PayWayPopup payDialog = new PayWayPopup((Activity) context, appInfo);
        payDialog.setListener(new PayWayPopup.PayWaySelectListener() {
            @Override
            public void onPayWaySelected(View v, int type) {
                switch (type) {
                    case 1:
                        bean.setPayMethod(1);
                        bean.setGoodsType(6);
                        goodsPayHelper.pay(bean);
                        break;
                    case 2:
                        boolean weChatInstalled = GSUtil.isInstalled(context, "com.tencent.mm");
                        if (weChatInstalled) {
                            bean.setPayMethod(2);
                            bean.setGoodsType(6);
                            goodsPayHelper.pay(bean);
                        } else {
                            String toastText = ResourceUtil2.getString(context, "share_sdk_not_install_wechat");
                            ToastUtil.show(context, toastText);
                        }
                        break;
                }
            }
        });
        payDialog.show(((Activity) context).findViewById(android.R.id.content));
    }

    /**
     * Reports nothing when the keyword is empty. Otherwise the clicked packages are joined with
     * commas, so {a, b} becomes "a,b" in HashSet iteration order, and sent with the keyword under
     * key 126000. A failed JSON put is ignored, and the set is not cleared here.
     */
    private void clearClickedPkgs() {
        JSONObject jsonObject = new JSONObject();
        StringBuilder pkgBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(keyword)) {
            new JSONArray();
            for (String pkg : clickedPkgs) {
                if (pkgBuilder.length() > 0) {
                    pkgBuilder.append(",");
                }
                pkgBuilder.append(pkg);
            }
            try {
                jsonObject.put("keyWord", keyword);
                jsonObject.put("clieckePkg", pkgBuilder.toString());
            } catch (Exception e) {

            }
            StatisticsBuilder.getInstance().builder().setDescription("上报游戏搜索关键词和搜索结果点击")
                    .setPriKey1(126000).setStringKey1(jsonObject.toString())
                    .buildImmediate(context);
        }
    }

    private final PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {

        // The request code records which path led here. With showRationale true the settings code
        // is used, otherwise the granted code. PermissionUtil.requestStoragePermission receives
        // the task that makes the actual request.
        @Override
        public void onResult(final boolean showRationale) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    int requestCode = showRationale ? REQUEST_STORAGE_FROM_SETTINGS : REQUEST_STORAGE_FROM_GRANTED;
                    requestPermissions(new String[]{perm}, requestCode);
                }
            };
            PermissionUtil.requestStoragePermission(context, task, showRationale);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE_FROM_SETTINGS && requestCode != REQUEST_STORAGE_FROM_GRANTED) {
            return;
        }
        boolean granted = PermissionUtil.isGranted(context);
        boolean showRationale = PermissionUtil.shouldShowRationale(context);
        Log.d(TAG, "onRequestPermissionsResult: rationale:" + showRationale);
        BiEventPermission biEvent = new BiEventPermission();
        biEvent.permission_type = "存储权限";
        if (granted || showRationale) {
            if (granted) {
                if (requestCode == REQUEST_STORAGE_FROM_GRANTED) {
                    if (adapter != null) {
                        adapter.onPermissionGranted();
                    }
                } else {
                    ShowFeedbackResultDialog.Launcher.show(context, context.getPackageName());
                    PermissionUtil.clearPendingRequest(context);
                }
                PlatSdk.removeAllVirtualSdDir(context);
                biEvent.is_succeed =  "成功";
            } else {
                biEvent.is_succeed =  "失败";
                Toast.makeText(context, R.string.please_open_storage_permission, Toast.LENGTH_SHORT).show();
            }
        } else {
            biEvent.is_succeed =  "失败";
            PermissionUtil.openAppSettings(context);
        }
        BiUploadHelper.getInstance().report(biEvent);
    }

    /**
     * The two values mark whether the request followed a rationale; they are matched only in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_FROM_GRANTED = 0;
    private static final int REQUEST_STORAGE_FROM_SETTINGS = 1;
}
