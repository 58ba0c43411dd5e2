/*
 * Shows a paged list of ranked apps in a pull-to-refresh ListView and keeps each row's download,
 * install and purchase state up to date. initData clears the list and offset, fetchData asks
 * RankingListPresenter for a page, and setData or showFailView end the request by appending rows
 * or showing the retry view. mRankingItems and mAppIndexMap, a package-to-row index, are shared by
 * setData, both broadcast receivers, the first-download callback and the purchase observer so an
 * update can find its row. Static helpers build region lists, show the region or notice dialog and
 * broadcast play actions for games, and onActivityResult finishes a request-code-1 account flow.
 * Purchases go from an adapter pay click through a pay-way popup or dialog into mBuyAppPayHelper.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import com.android.app.util.resource.ViewUtils;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.community.helper.SpKeys;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.download.DisposableCallback;
import com.galtenor.kxqp.gs.download.ResultCallback;
import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.newappstore.ui.PayWayDialog;
import com.galtenor.kxqp.gs.newappstore.ui.PayWayPopup;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gaccount.receive.GoogleAccountLoginUploadHelper;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.view.refresh.PullToRefreshView;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.task.store.common.ScrollableLazyLoadFragment;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Lazy-loaded list page. The first load comes from loadData, later ones from pull-to-refresh, the
 * retry view or an idle scroll at the bottom. It implements View.OnClickListener only to report
 * clicks to Tracker.
 */
public class RankingListFragment extends ScrollableLazyLoadFragment implements View.OnClickListener {
    private static final String TAG = "RankingListFragment";
    protected Context mContext;
    public boolean DEBUG = false;
    private ListView mListView;
    protected RankingListAdapter mAdapter;
    /**
     * The adapter is given this same list instance through setAppList, so the list is cleared and
     * appended in place and never replaced.
     */
    protected List<GaltenorAppInfo> mRankingItems = new ArrayList<>();
    /**
     * Maps a package name to its index in mRankingItems. setData rebuilds it over the whole list
     * and initData clears it. If two rows share a package name, the later index wins. Receivers
     * and callbacks ignore packages that have no entry here.
     */
    private Map<String, Integer> mAppIndexMap = new HashMap<>();
    /**
     * True while the list is not idle. updateProgress still updates the model but skips redrawing
     * the row while this is set.
     */
    private boolean isScrolling = false;
    /**
     * Cleared when a page comes back shorter than mPageSize, which stops further load-more
     * attempts. Only initData sets it back to true.
     */
    private boolean canloadMore = true;
    /**
     * Number of items received so far, used as the start of the next request. For example, after
     * two full pages of 20 it is 40, and initData resets it to 0.
     */
    private int mPageOffset = 0;
    private int mPageSize = 20;
    private boolean isloading = false;
    private String mCategoryId;
    private View mRootFragmentView;
    private String dataString;
    private JSONArray data;
    private String key;
    /**
     * setView gives this a non-null value, and onDestroyView unregisters normalReceiver only when
     * it is non-null. setEvent registers that receiver right after setView runs.
     */
    private String actionOrTitle;
    protected PullToRefreshView mRefreshView;
    private View mFailAndTryView;
    private TextView mNodataView;
    private Handler mUIHandler;
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_PROMPT_TEXT = "prompt_text";
    public static final String KEY_SHOWINLAUNCHPAGE = "showInLaunchPage";
    public static final String KEY_NOT_NEED_INSTALL_STYLE = "NOT_NEED_INSTALL_STYLE";
    public static final String KEY_FROM = "source_from";
    /**
     * SwitchConfig singleton. initSwitch adds mSwitchListener to it and onDestroyView removes the
     * listener, so the listener never outlives the view.
     */
    private SwitchConfig mViewSwitcher;
    /**
     * presenter
     */
    protected RankingListPresenter mPresenter;
    /**
     * Appended to the host package name to form the action that operateTouristGame broadcasts.
     */
    public static final String OPERATE_TOURIST_GAME = ".operate_tourist_game";
    /**
     * Values for the "act" extra of that broadcast. Only APP_ACT_OPEN is checked in this class,
     * where it decides whether the notice dialog can replace the broadcast.
     */
    public static final int APP_ACT_OPEN = 1;
    public static final int APP_ACT_DELET = 2;
    public static final int APP_ACT_PAUSE = 3;
    public static final int APP_ACT_CONTINUE = 4;
    boolean showInLaunchPage;
    String prompt_text;
    protected String mSourceFrom = "ranking";
    public boolean needShare = true;
    public boolean needRankNum = true;
    private static final int ADD_ACCOUNT_FAILURE = 0;
    private static final int ADD_ACCOUNT_SUCCESS = -1;
    /**
     * Message code that onActivityResult posts to mHandler 200 ms after a successful
     * request-code-1 result.
     */
    private static final int MSG_ADD_ACCOUNT_SUCCESS = 1;
    /**
     * Chooses how showPaywayWindow asks for a payment method. The default is the popup, and any
     * other value shows nothing.
     */
    public static final int PAY_VIEW_DIALOG = 1;
    public static final int PAY_VIEW_POPUPWINDOW = 2;
    private int payViewType = PAY_VIEW_POPUPWINDOW;
    /**
     * When true, setView builds a RankingFreeInstallAdapter instead of a RankingListAdapter.
     */
    boolean notNeedInstallStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Both branches return false. Without a network it hides the no-data text and shows the retry
     * view; otherwise it starts the first-page load through initData.
     */
    @Override
    protected boolean loadData() {
        //加载数据
        if (!NetworkStateUtils.isNetworkConnected(getActivity())) {
            mNodataView.setVisibility(View.GONE);
            mFailAndTryView.setVisibility(View.VISIBLE);
            return false;
        } else {
            initData();
            return false;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, @NonNull ViewGroup group, @NonNull Bundle savedInstanceState) {
        // Set first because initId, through initSwitch, reads mContext. The presenter is also
        // created before setView runs, since the adapter needs it.
        mContext = getActivity();
        mUIHandler = new Handler(Looper.getMainLooper());
        mPresenter = initPresenter();
        mRootFragmentView = inflater.inflate(getLayoutId(), group, false);
        mBuyAppPayHelper = new BannerListener(mContext);
        initId();
        return mRootFragmentView;
    }

    protected void initId() {
        Bundle bundle = getArguments();
        // Reads the fragment arguments without a null check, so the fragment must be created with
        // arguments. The source defaults to "ranking" and both flags default to false.
        mCategoryId = bundle.getString(KEY_CATEGORY_ID);
        prompt_text = bundle.getString(KEY_PROMPT_TEXT);
        prompt_text = bundle.getString(KEY_PROMPT_TEXT);
        mSourceFrom = bundle.getString(KEY_FROM, "ranking");
        showInLaunchPage = bundle.getBoolean(KEY_SHOWINLAUNCHPAGE, false);
        notNeedInstallStyle = bundle.getBoolean(KEY_NOT_NEED_INSTALL_STYLE, false);
        // At this point setView has not run yet, so switchShowView finds mNodataView null and sets
        // no text. The text is applied later by setData or by a switch change.
        initSwitch();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setView must run before setEvent, because setEvent attaches listeners to mListView,
        // mRefreshView and mFailAndTryView, which setView looks up.
        setView(view);
        setEvent();
        if (AppConfig.isAppBuyEnabled(mContext)) {
            // Observing with the view lifecycle owner stops purchase updates once the view is
            // destroyed, so the observer never touches a released adapter.
            AppRepository.getInstance(mContext)
                    .observeAppBuys().observe(getViewLifecycleOwner(), mDbAppBuybeanObserver);
        }
    }

    @Override
    public void onCalledScrollToTop() {
        super.onCalledScrollToTop();
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    /**
     * Resets the paging state and empties both the list and the index map before requesting, so a
     * refresh replaces the rows instead of appending to them. The adapter gets the emptied list at
     * once and the refresh spinner is shown until the request ends.
     */
    private void initData() {
        mAdapter.showLoadingFooter();
        hideFootView();
        mPageOffset = 0;
        canloadMore = true;
        mRankingItems.clear();
        mAppIndexMap.clear();
        mNodataView.setVisibility(View.GONE);
        mAdapter.setAppList(mRankingItems);
        mRefreshView.setRefreshing(true);
        fetchData();
    }

    /**
     * The first page and every load-more go through here, and only mPageOffset tells them apart.
     * After onDestroyView sets mPresenter to null, this must not be called.
     */
    protected void fetchData() {
        mPresenter.getAppList(mPageOffset, mPageSize, mCategoryId, showInLaunchPage,mSourceFrom);
    }

    private void setView(View rootView) {
        // Views are found by resource name. The list comes from rootView and the others from
        // mRootFragmentView; both are the view that createView returned.
        mRefreshView = (PullToRefreshView) ViewUtils.findView("ptrv_refresh", mRootFragmentView);
        mListView = (ListView) ViewUtils.findView("listView", rootView);
        mFailAndTryView = ViewUtils.findView("tv_try", mRootFragmentView);
        mNodataView = (TextView) ViewUtils.findView("tv_no_data", mRootFragmentView);
        tv_prompt_text = (TextView) ViewUtils.findView("tv_prompt_text",mRootFragmentView);
        // The adapter gets the pay listener, the first-download callback, the disposable hook, the
        // inherited composite disposable, the tracker bus and the page description before it is
        // attached to the list.
        mAdapter = notNeedInstallStyle?new RankingFreeInstallAdapter(getActivity(),mPresenter,mSourceFrom):new RankingListAdapter(getActivity(),mSourceFrom,mPresenter);
        mAdapter.setStoreListener(mPayHandler);
        mAdapter.setDownloadCallback(mGaltenorAppInfoFirstDownloadStartCallback);
        mAdapter.setDownloadTaskListener(mOnAddDisposableListener);
        mAdapter.setDisposable(mCompositeDisposable);
        mAdapter.setTrackerBus(mViewTrackerRxBus);
        mAdapter.setPageDes(mPageDes);
        mListView.setAdapter(mAdapter);
        actionOrTitle = "ddd";
    }

    private void setEvent() {
        IntentFilter intentFilter = new IntentFilter();
        // Registered on the context rather than through LocalBroadcastManager, and unregistered in
        // onDestroyView.
        intentFilter.addAction(mContext.getPackageName() + ".download.app.change");
        intentFilter.addAction(mContext.getPackageName() + VersionManager.codeA);
        mContext.registerReceiver(normalReceiver, intentFilter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    isScrolling = false;
                } else {
                    isScrolling = true;
                }

                // isloading is set once a load-more starts and is cleared when it ends (setData,
                // showFailView or no network), so an idle scroll at the bottom cannot start a
                // second request for the same offset.
                if (isloading || !canloadMore) {
                    return;
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Load-more starts only when the last visible position is the adapter's last
                    // index. For example, with 20 adapter items, position 19 triggers it.
                    final int position = view.getLastVisiblePosition();
                    if (mAdapter.getCount() - 1 == position) {
                        isloading = true;
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, a refresh only shows a toast and stops the spinner, so the
                // existing rows stay on screen.
                if (!NetworkStateUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(),
                            ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                    stopRefresh();
                } else {
                    initData();
                }
            }
        });
        mFailAndTryView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Retry hides itself and restarts from the first page. When offline it only shows
                // a toast and stays visible.
                if (!NetworkStateUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(),
                            ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                } else {
                    mRefreshView.setRefreshing(true);
                    mFailAndTryView.setVisibility(View.GONE);
                    RankingListFragment.this.initData();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The prompt view is shown only when the prompt_text argument is non-empty.
        TextViewUtils.setVisibility(tv_prompt_text,TextUtils.isEmpty(prompt_text)?View.GONE:View.VISIBLE);
        TextViewUtils.setText(tv_prompt_text,prompt_text,"");
        IntentFilter progressFilter = new IntentFilter(getActivity().getPackageName() + ".download.notify.progress");
        progressFilter.addAction(getActivity().getPackageName() + ".download.notify.state");
        // Registered here and unregistered in onPause, so progress and state broadcasts update
        // rows only while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, progressFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
        Log.d(TAG,"RankingListFragment/onVisible:"+String.format("thread(%s) mCategoryId(%s)",Thread.currentThread().getName(),mCategoryId));
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // onVisible can run before setView has built the adapter, hence the null check. exposure
        // is the inherited visibility flag passed on to the adapter.
        if(mAdapter!=null){
            mAdapter.setAllowExposure(exposure);
        }
        Log.d(TAG,"RankingListFragment/onVisible:"+String.format("thread(%s) mCategoryId(%s)",Thread.currentThread().getName(),mCategoryId));
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if(mAdapter!=null){
            mAdapter.setAllowExposure(exposure);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionOrTitle != null) {
            mContext.unregisterReceiver(normalReceiver);
        }

        // Stops the presenter's worker and drops it. Any later fetchData would throw, so nothing
        // may load after the view is gone.
        mPresenter.stopWorkThread();
        mPresenter = null;
        mViewSwitcher.removeSwitchListener(mSwitchListener);

        if (mBuyAppPayHelper != null) {
            mBuyAppPayHelper.release();
        }
    }

    protected int getLayoutId() {
        // Resolves the layout by name. Subclasses can override this to supply a different layout.
        return SwipeResourceUtil.getResourceId(mContext, "ranking_list_fragment");
    }

    /**
     * Subclasses can override this to supply a different presenter; createView calls it once per
     * view.
     */
    public RankingListPresenter initPresenter() {
        return new RankingListPresenter(this,mContext);
    }

    private void loadMore() {
        if (!NetworkStateUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
            // Clears the flag when offline so that the next idle scroll at the bottom can try
            // again.
            isloading = false;
        } else {
            fetchData();
        }
    }

    /**
     * Called when a page arrives. It appends the page, moves the offset by the page size and
     * rebuilds the whole index map. For example, a first page of 20 sets the offset to 20 and
     * indexes 0 to 19; a second page of 7 sets it to 27, indexes up to 26 and, being shorter than
     * 20, stops load-more and shows the no-more footer.
     */
    public void setData(List<GaltenorAppInfo> rankingItems) {
        mFailAndTryView.setVisibility(View.GONE);
        mRankingItems.addAll(rankingItems);
        this.mPageOffset += rankingItems.size();
        // Checks the whole list, not just the page, so an empty later page never shows the no-data
        // text over existing rows.
        if (mRankingItems.size() == 0) {
            mNodataView.setVisibility(View.VISIBLE);
            if (mViewSwitcher != null) {
                mNodataView.setText(mViewSwitcher.isComplianceNoticeEnabled() ?
                        ResourceUtil2.getString(mContext, "compliance_content_notice_text") :
                        ResourceUtil2.getString(mContext, "no_content"));
            }
        }

        for (int i = 0; i < mRankingItems.size(); i++) {
            mAppIndexMap.put(mRankingItems.get(i).getAppPackageName(), i);
        }

        // Passed again so the adapter picks up the appended rows.
        mAdapter.setAppList(mRankingItems);

        if (rankingItems.size() < this.mPageSize) {
            canloadMore = false;
            mAdapter.showNoMoreFooter();
        }

        showFootView();
        // Cleared last, after the rows and footers are updated, so a load-more can only start once
        // this page is fully applied.
        isloading = false;
    }

    //自定义下载进度条广播
    protected BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        // Sends the progress action to updateProgress and the state action to updateState. Any
        // other action is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ((context.getPackageName() + ".download.notify.progress").equals(action)) {
                    updateProgress(intent);
                } else if ((context.getPackageName() + ".download.notify.state").equals(action)) {
                    updateState(context, intent);
                }
            }

        }
    };

    public void stopRefresh() {
        // Called by the refresh and failure paths to hide the spinner.
        mRefreshView.setRefreshing(false);
    }

    /**
     * Parses the cached city config from preferences. A single "all" returns every city. Otherwise
     * a city is kept when its id equals an entry plus "_0"; for example, entry "A" matches id
     * "A_0". A null or empty array, or an empty config, gives an empty list. A repeated entry adds
     * the same city twice.
     */
    public static ArrayList<CityBean> initReginBean(Context context, String[] str) {
        SharedPrefsHelper open = SharedPrefsHelper.open(context, "sp_city_config");
        List<CityBean> sCityReginBean = JsonUtil.parseCityBeans(open.getString("sp_city_config",
                ""), true);
        ArrayList<CityBean> resultList = new ArrayList<>();
        if (str != null && str.length > 0 && sCityReginBean != null && sCityReginBean.size() > 0) {
            if (str.length == 1 && TextUtils.equals(str[0],"all")) {
                if (TextUtils.equals(str[0],"all")) {
                    resultList.addAll(sCityReginBean);
                }
            } else {
                for (CityBean cityBean : sCityReginBean) {
                    String areaId = cityBean.getId();
                    LogUtil2.d(TAG, "areaId：" + areaId);
                    for (int i = 0, size = str.length; i < size; i++) {
                        if (TextUtils.equals(str[i] + "_0", areaId)) {
                            resultList.add(cityBean);
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Converts a list position into a child index among the visible rows. For example, position 12
     * with the first visible row at 10 is child 2. A row above the screen gives a negative offset,
     * and one below gives a null child; both are skipped.
     */
    public void updateView(int position, GaltenorAppInfo appInfo) {
        int visiblePos = mListView.getFirstVisiblePosition();
        int offset = position - visiblePos;
        if (offset < 0) {
            return;
        }
        View view = mListView.getChildAt(offset);
        if (view == null) {
            return;
        }
        mAdapter.bindDownloadItem(view, appInfo);
    }

    //下载，更新等广播
    private BroadcastReceiver normalReceiver = new BroadcastReceiver() {
        // Only the action built from VersionManager.codeA reaches updateAppList. The registered
        // ".download.app.change" action passes the outer check and then leads to no change.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                Log.d(TAG, "RankingListFragment/onReceive:" + action);

                if (!(context.getPackageName() + ".download.app.change").equals(action)) {
                    if (mRankingItems == null || !TextUtils.equals(action, context.getPackageName() + VersionManager.codeA)) {
                        return;
                    }
                    updateAppList(intent);
                }
            }
        }
    };

    /**
     * A non-empty uninstall extra wins, so an intent carrying both names is treated as an
     * uninstall. When neither name is given, nothing is changed.
     */
    private void updateAppList(Intent intent) {
        String installingPackage = intent.getStringExtra("installingPackageName");
        String uninstallPackage = intent.getStringExtra("uninstallPackageName");

        if (TextUtils.isEmpty(installingPackage) && StringUtils.isEmpty(uninstallPackage)) {
            Log.d(TAG, "onReceive: pkg is empty");
            return;
        }

        boolean isInstall = StringUtils.isEmpty(uninstallPackage);
        String pkg = isInstall ? installingPackage : uninstallPackage;

        // The uninstall branch resets every matching row. The install branch stops at the first
        // match.
        for (GaltenorAppInfo info : mRankingItems) {
            if (TextUtils.equals(info.getAppPackageName(),pkg)) {
                //这里主要处理 info 的状态
                if (!isInstall) {
                    //卸载
                    info.setDownloadProgress(0);
                    info.setDownloadStatus(0);
                    info.setGameType("7");
                    mAdapter.notifyDataSetChanged();
                } else {
                    //安装
                    GaltenorAppInfo find = InitialData.getInstance(mContext).findAppInfo(-1,0,installingPackage);
                    Log.d(TAG, "onReceive: " + find);
                    if (find != null) {
                        info.setDownloadStatus(find.getDownloadStatus());
                        info.setPath(find.getPath());
                        info.setGameType(find.getGameType());
                        info.setDownloadProgress(find.getDownloadProgress());
                    }
                    // needObb defaults to true when the extra is absent. In that case a row whose
                    // loseObb() is false is set to status 5.
                    if (intent.getBooleanExtra("needObb",true)) {
                        if (!info.loseObb()) {
                            info.setDownloadStatus(5);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    //更新应用下载、安装等状态
    private void updateState(Context context, Intent intent) {
        // Rows are found through mAppIndexMap, so broadcasts for packages not listed are dropped
        // before the state is read.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            return;
        }
        String pkg = bundle.getString("pkg");
        Integer index = mAppIndexMap.get(pkg);
        if (index == null) {
            return;
        }
        int state = bundle.getInt("state", 0);
        if (StringUtils.isEmpty(pkg)) return;
        GaltenorAppInfo appInfo = mRankingItems.get(index);
        updateAppState(context, pkg, state, appInfo);
    }

    //更新应用下载、安装等状态
    private void updateAppState(Context context, String pkg, int state, GaltenorAppInfo appInfo) {
        //find 一下最新的状态
        GaltenorAppInfo find = InitialData.getInstance(mContext).findAppInfo(-1,
                0, pkg);
        // Refreshes the OBB info, game type and path from InitialData before handling the state,
        // so every branch below sees current values. States without a case, such as 3, 6, 7 or 9,
        // change nothing.
        if (find != null) {
            appInfo.copyObbInfoFrom(find);
            appInfo.setGameType(find.getGameType());
            appInfo.setPath(find.getPath());
        }
        if (appInfo == null || mAdapter == null) {
            return;
        }

        switch (state) {
            // Resets the row to the same status 0 and game type "7" that an uninstall writes, and
            // clears the download info and position.
            case 0:
                appInfo.setDownloadStatus(0);
                appInfo.setGameType("7");
                appInfo.downLoadInfo = null;
                appInfo.setDownloadProgress(0);
                appInfo.currnetPos = 0;
                mAdapter.notifyDataSetChanged();
                break;
            //下载成功
            case 1:
                if (find != null) {
                    appInfo.setGameType(find.getGameType());
                    appInfo.setDownloadProgress(find.getDownloadProgress());
                }
                Log.d(TAG, "onReceive: STATE_SUCCESS  " + find);
                // The row changes only once progress has reached 100 and loseObb() is false. It
                // then gets status 1 if its game type is "7", otherwise status 5.
                if (appInfo.getDownloadProgress() >= 100
                        && !appInfo.loseObb()) {
                    if ("7".equals(appInfo.getGameType())) {
                        appInfo.setDownloadStatus(1);
                    } else {
                        appInfo.setDownloadStatus(5);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                break;
            //WAITING
            case 2:

                // The guard avoids redrawing on repeated waiting broadcasts. A package that was
                // clicked for download is saved as started once, the first time it waits.
                if (appInfo.getDownloadStatus() != 2) {
                    appInfo.setDownloadStatus(2);
                    mAdapter.notifyDataSetChanged();
                    if (ResponseData.getClickDownloadPkg(context).contains(appInfo.getAppPackageName())) {
                        if (!ResponseData.getStartDownloadPkg(mContext).contains(appInfo.getAppPackageName())) {
                            ResponseData.saveStartDownloadPkg(mContext, appInfo.getAppPackageName(), true);
                        }
                    }
                }
                break;
            case 4:
                if (appInfo.getDownloadStatus() != 4) {
                    appInfo.setDownloadStatus(4);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 5:
            case 8:
                // Status 5 is set when progress is complete or the game type is "5". Otherwise the
                // row keeps its current status.
                if (find != null) {
                    appInfo.setGameType(find.getGameType());
                    appInfo.setDownloadProgress(find.getDownloadProgress());
                }
                if (appInfo.getDownloadProgress() >= 100 ||
                        TextUtils.equals(appInfo.getGameType(), "5")) {
                    appInfo.setDownloadStatus(5);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 11:
                appInfo.setDownloadStatus(11);
                mAdapter.notifyDataSetChanged();
                break;
            case 12:
                appInfo.setDownloadStatus(12);
                mAdapter.notifyDataSetChanged();
                break;
            case 13:
                appInfo.setDownloadStatus(13);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 更新下载进度
     */
    private void updateProgress(Intent intent) {
        // Progress is a percentage computed as a float and truncated to int. For example,
        // currnetPos 512 of size 2048 gives 25. A size of 0 is skipped to avoid dividing by zero,
        // and an index beyond the current list is ignored.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            return;
        }
        String pkg = bundle.getString("pkg");
        Integer index = mAppIndexMap.get(pkg);
        if (index == null) {
            return;
        }
        long s = bundle.getLong("size", 0);
        long currnetPos = bundle.getLong("currnetPos", 0);
        Log.i(TAG, "s:" + s + "pkg:" + pkg);
        if (s == 0 || StringUtils.isEmpty(pkg)) return;
        int progress = (int) (currnetPos * 100.00f / s);
        Log.d(TAG, String.format("RankingListFragment/updateProgress:package(%s) %d", pkg, progress));
        if (index >= mRankingItems.size())
            return;

        GaltenorAppInfo appInfo = mRankingItems.get(index);
        appInfo.setDownloadProgress(progress);
        appInfo.setAppSize(s);
        appInfo.currnetPos = currnetPos;

        // The model is already updated at this point. Only the row redraw is skipped while
        // scrolling, and the adapter draws the new values when it next binds the row.
        if (isScrolling) {
            return;
        }

        updateView(index, appInfo);
    }

    public void hideFootView() {
        mAdapter.hideFooter();
    }

    public void showFootView() {
        mAdapter.showFooter();
    }

    /**
     * Ends any load. If rows are already shown, a failed load-more keeps them and only allows
     * another try; the retry view appears only when the list is empty.
     */
    public void showFailView() {
        stopRefresh();
        isloading = false;
        if (mRankingItems.size() == 0) {
            //初始化的更新失败，才显示失败页面
            mFailAndTryView.setVisibility(View.VISIBLE);
            mNodataView.setVisibility(View.GONE);
        }
    }

    public void hideSubscribe() {
        mAdapter.dismissAllDialogs();
    }

    /**
     * message.what chooses the content. 3 is region selection, using "regins" and "pkgName" from a
     * Bundle in obj; 4 is the environment notice with an "i_know" button; 5 formats the minimum
     * SDK string held in obj; 6 is the CPU alert. Other values show the dialog with an empty
     * message.
     */
    public static void showCustomDialog(final Context context, Message message) {
        final int what = message.what;
        RegionSelectDialog dialog = new RegionSelectDialog(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), "account_dialog");
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message message, int index) {
                // Starts the Google Play game with the chosen region's id. It is reached only for
                // type 3 and only when the index falls inside the region list.
                if (type == 3) {
                    Bundle obj = (Bundle) message.obj;
                    String pkgName = obj.getString("pkgName");
                    ArrayList<CityBean> cityBeans = obj.getParcelableArrayList("regins");
                    // index is the chosen region and is bounds-checked before use.
                    if (cityBeans != null && index >= 0 && index < cityBeans.size()) {
                        CityBean bean = cityBeans.get(index);
                        String id = bean.getId();
                        boolean isPreLoaded = false;
                        GooglePlayInterceptor.startGooglePlayGame(context, pkgName, id, isPreLoaded);
                    }
                }
            }

            @Override
            public void onNegative(int type, Message message, int index) {

            }
        });
        if (!dialog.isShowing()) {
            String des = "";

            String positive = ResourceUtil2.getString(context, "dialog_sure");
            String subText = ResourceUtil2.getString(context, "legal_alert_dialog_title");

            if (what == 3) {
                des = ResourceUtil2.getString(context, "google_play_need");
                Bundle bundle = (Bundle) message.obj;
                ArrayList<CityBean> cityBeans = bundle.getParcelableArrayList("regins");
                LogUtil2.d(TAG, "showCustomDialog: " + cityBeans);
                if (cityBeans != null) {
                    LogUtil2.d(TAG, "showCustomDialog: " + cityBeans.size());
                }
                subText = ResourceUtil2.getString(context, "add_account_select_regin");
                dialog.setCityList(cityBeans);
            } else if (what == 4) {
                des = ResourceUtil2.getString(context, "environment_toast");
                positive = ResourceUtil2.getString(context, "i_know");
            } else if (what == 5) {
                String minSdk = (String) message.obj;
                des = StringUtils.format(ResourceUtil2.getString(context, "game_min_sdk_support"), new String[]{minSdk});
            } else if (what == 6) {
                des = context.getString(R.string.cpu_support_alert);
            }


            // The dialog is shown before its fields are set. For type 3, the radio group is filled
            // only after setCityList has supplied the regions.
            dialog.show();
            dialog.setType(what);
            dialog.setResultMessage(message);
            dialog.setMessage(des);
            dialog.setSubText(subText);
            dialog.updateDownloadButtons(true, positive, null);
            if (what == 3) {
                dialog.populateRadioGroup();
            }

            if (ThemeColors.isEnabled(context)) {
                dialog.setThemeColor(ThemeColors.themeColor);
            }
        }
    }

    /**
     * 操作纯游类游戏的广播
     *
     * @param context 上下文
     * @param act     操作类型
     * @param info    游戏
     */
    public static void operateTouristGame(Context context, int act, GaltenorAppInfo info) {
        // Passes an empty page, so the broadcast carries no "page" extra.
        operateTouristGame(context, act, "", info);
    }

    /**
     * 操作纯游类游戏的广播
     *
     * @param context 上下文
     * @param act     操作类型
     * @param info    游戏
     */
    public static void operateTouristGame(Context context, int act, String fromPage, GaltenorAppInfo info) {
        // When the environment check passes, the act is open and the game has gms set, the notice
        // dialog (what 4) is shown and nothing is broadcast.
        boolean prepareEnvironmentResult = GSUtil.isPrepareEnvironmentResult(context, false);

        if (prepareEnvironmentResult && APP_ACT_OPEN == act) {
            if (info.gms) {
                Message sm = new Message();
                sm.what = 4;
                showCustomDialog(context, sm);
                return;
            }
        }

        Intent playIntent = new Intent(context.getPackageName() + OPERATE_TOURIST_GAME);
        playIntent.putExtra("act", act);
        if (!StringUtils.isEmpty(fromPage)) {
            playIntent.putExtra("page", fromPage);
        }
        playIntent.putExtra("pkg", info.getAppPackageName());
        playIntent.putExtra("path", info.getPath());
        context.sendBroadcast(playIntent);
        Log.d(TAG, "operateTouristGame: " + act + "\t" + info.getAppPackageName());
        // After broadcasting, if the game's extra bean reports CPU 2 and its path fails the 64-bit
        // support check, SpKeys.onCpuNotSupported is called.
        boolean isM64bit = (GamePluginUtils.getAppExtraBean(context,
                info.getAppPackageName(), 0).getCpu() == 2);
        if (isM64bit) {
            if (!PlatSdkHelper.isSupport64Bit(context, info.getPath())) {
                SpKeys.onCpuNotSupported(context);
            }
        }
    }

    public void updateData() {
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Log.e(TAG, "[data: " + data + "," + "code:" + resultCode + "]");
        // Only request code 1 is handled. RESULT_OK passes the result on to the activity,
        // schedules the region switch, starts CustomIntentService with the add-success action and,
        // when enabled, uploads the login. RESULT_CANCELED restores a saved account.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                Message message = mHandler.obtainMessage(MSG_ADD_ACCOUNT_SUCCESS);
                mHandler.sendMessageDelayed(message, 200);
                //需要尝试添加账号成功
                Intent googleAccountIntent = new Intent();
                String pkgName = mContext.getPackageName();
                googleAccountIntent.setComponent(new ComponentName(pkgName, "com.galtenor.kxqp.gs.service.CustomIntentService"));
                googleAccountIntent.setAction(pkgName + ".google.account.add.success");

                try {
                    // A failure to start the service is printed and does not stop the rest of the
                    // success path.
                    mContext.startService(googleAccountIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppConfig.isAccountLoginUploadEnabled(mContext)) {
                    GoogleAccountLoginUploadHelper accountLoginHelper = GoogleAccountLoginUploadHelper.getInstance(mContext);
                    accountLoginHelper.uploadGoogleAccountLogin();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Runs on the serial IO pool. A non-empty saved config is switched back to and
                // then cleared, so the restore happens at most once; an empty value means there is
                // nothing to restore.
                ThreadPool.ioAfterSerial(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefsHelper open = SharedPrefsHelper.open(mContext, "sp_pre_account_config");
                        String value = open.getString("sp_pre_account_config", "");
                        LogUtil2.i(TAG, "onActivityResult: ----config: " + value);
                        if (!TextUtils.equals(value, "")) {
                            GSUtil.switchGoogleAccount(mContext, 0, value);
                            open.putString("sp_pre_account_config", "");
                        }
                    }
                });
            }
        }
    }

    public BannerListener mBuyAppPayHelper;

    /**
     * 处理添加账号成功的消息
     */
    private Handler mHandler = new Handler() {
        // The handler is created when the fragment is constructed, so it uses the looper of the
        // thread that builds the fragment. It only reacts to MSG_ADD_ACCOUNT_SUCCESS.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_ACCOUNT_SUCCESS:
                    //需要尝试添加账号成功
                    GoogleAccountHelper.switchRegionAsync(mContext, "RankingListFragment");
                    break;
            }
        }
    };

    private TextView tv_prompt_text;

    /**
     * 切换显示合规页
     */
    private SwitchConfig.SwitchChangeListener mSwitchListener = new SwitchConfig.SwitchChangeListener() {
        // Rewrites the no-data text whenever the switch changes.
        @Override
        public void onSwitchChanged() {
            switchShowView();
        }
    };

    /**
     * Called from initId. onDestroyView removes the listener added here.
     */
    private void initSwitch() {
        mViewSwitcher = SwitchConfig.getInstance(mContext);
        mViewSwitcher.addSwitchListener(mSwitchListener);
        switchShowView();
    }

    private void switchShowView() {
        // The null checks make this a no-op until setView has found mNodataView.
        if (mNodataView != null && mContext != null) {
            mNodataView.setText(mViewSwitcher.isComplianceNoticeEnabled() ?
                    ResourceUtil2.getString(mContext, "compliance_content_notice_text") :
                    ResourceUtil2.getString(mContext, "no_content"));
        }
    }

    /**
     * A null or empty purchase list marks every row as not bought. Otherwise purchases are keyed
     * by package name, with the last duplicate winning. Each row becomes 1 or 0 from isBuy after
     * initData, and rows without a purchase become 0. It returns early when the adapter has no
     * rows.
     */
    private Observer<List<AppBuyBean>> mDbAppBuybeanObserver = new Observer<List<AppBuyBean>>() {
        @Override
        public void onChanged(List<AppBuyBean> appbuybeans) {
            applyAppBuys(appbuybeans);
        }

        public void applyAppBuys(List<AppBuyBean> dbAppBuybeans) {
            Log.d(TAG, String.format("onChanged RankingDetailActivity/onChanged:thread(%s)", Thread.currentThread().getName()));
            if (dbAppBuybeans == null || dbAppBuybeans.size() == 0) {
                if (mAdapter != null && mAdapter.getAppList() != null && mAdapter.getAppList().size() > 0) {
                    for (GaltenorAppInfo e : mAdapter.getAppList()) {
                        e.isBuy = 0;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if (mAdapter == null || mAdapter.getAppList() == null || mAdapter.getAppList().size() <= 0) {
                    return;
                }

                Map<String, AppBuyBean> appBuyBeans = new HashMap<>();
                for (int i = 0; i < dbAppBuybeans.size(); i++) {
                    AppBuyBean appbuybean = dbAppBuybeans.get(i);
                    appBuyBeans.put(appbuybean.packageName, appbuybean);
                }

                for (GaltenorAppInfo e : mAdapter.getAppList()) {
                    if (appBuyBeans.containsKey(e.getAppPackageName())) {
                        AppBuyBean appbuybean = appBuyBeans.get(e.getAppPackageName());
                        appbuybean.initData();
                        e.isBuy = appbuybean.isBuy(mContext)?1:0;
                    } else {
                        e.isBuy = 0;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Builds the goods bean from the row's package name, app name and icon, then asks for a
     * payment method.
     */
    private BannerListener.GoodsPayListener mPayHandler = new BannerListener.GoodsPayListener() {
        @Override
        public void onPay(GaltenorAppInfo info) {

            AppGoodsBean appGoodsBean = new AppGoodsBean();
            appGoodsBean.pkg = info.getAppPackageName();
            appGoodsBean.appName = info.appName;
            appGoodsBean.icon = info.getAppIconPath();

            showPaywayWindow(appGoodsBean, info);
        }
    };

    /**
     * Adds each download subscription to the inherited disposable set.
     */
    private DisposableCallback mOnAddDisposableListener = new DisposableCallback() {

        @Override
        public void onSubscribe(Disposable disposable) {
            addDisposable(disposable);
        }
    };
    /**
     * 下载状态变化回调接口
     */
    private ResultCallback<GaltenorAppInfo> mGaltenorAppInfoFirstDownloadStartCallback = new ResultCallback<GaltenorAppInfo>() {
        // Copies the new status into the cached row for the same package. Null changes and
        // packages not in mAppIndexMap are ignored.
        @Override
        public void onResult(GaltenorAppInfo appInfoChange) {
            Log.d(TAG, String.format("FirstDownloadStartCallback/change enter:appInfo(%s)", appInfoChange));
            if (appInfoChange != null) {
                Integer position = mAppIndexMap.get(appInfoChange.getAppPackageName());
                if (position == null) {
                    return;
                }
                if (StringUtils.isEmpty(appInfoChange.getAppPackageName())) return;

                GaltenorAppInfo appInfoCache = mRankingItems.get(position);
                updateAppStateWaitSate(appInfoCache, appInfoChange);
            }
        }
    };

    /**
     * Method 1 pays at once. Method 2 pays only if the package checked here is installed, and
     * otherwise shows a toast. Both use goods type 6. The popup is anchored to the host activity's
     * content view, so mContext must be that activity.
     */
    private void showPaywayWindow(AppGoodsBean bean, GaltenorAppInfo info) {
        if (payViewType == PAY_VIEW_POPUPWINDOW) {
            PayWayPopup payWayPopup = new PayWayPopup((Activity) mContext, info);
            payWayPopup.setListener(new PayWayPopup.PayWaySelectListener() {
                @Override
                public void onPayWaySelected(View view, int payMethod) {
                    switch (payMethod) {
                        case 1:
                            bean.setPayMethod(1);
                            bean.setGoodsType(6);

                            mBuyAppPayHelper.pay(bean);

                            break;
                        case 2:

                            if (GSUtil.isPackageInstalled(mContext, "com.tencent.mm")) {
                                bean.setPayMethod(2);
                                bean.setGoodsType(6);
                                mBuyAppPayHelper.pay(bean);
                            } else {
                                String text = ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat");
                                ToastUtil.showToast(mContext, text);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            payWayPopup.show(((Activity) mContext).findViewById(android.R.id.content));
        } else if (payViewType == PAY_VIEW_DIALOG) {
            PayWayDialog payWayDialog = new PayWayDialog(mContext, info);
            payWayDialog.setListener(new PayWayDialog.PayWayListener() {
                @Override
                public void onPayWaySelected(View view, int payMethod) {
                    switch (payMethod) {
                        case 1:
                            bean.setPayMethod(1);
                            bean.setGoodsType(6);

                            mBuyAppPayHelper.pay(bean);

                            break;
                        case 2:

                            if (GSUtil.isPackageInstalled(mContext, "com.tencent.mm")) {
                                bean.setPayMethod(2);
                                bean.setGoodsType(6);
                                mBuyAppPayHelper.pay(bean);
                            } else {
                                String text = ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat");
                                ToastUtil.showToast(mContext, text);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            payWayDialog.show();
        }
    }

    /**
     * Takes effect on the next pay click. Only the two PAY_VIEW constants show anything.
     */
    public void setPayViewType(int payViewType) {
        this.payViewType = payViewType;
    }

    public void singleClick(View view) {
    }

    /**
     * 处理等待状态
     */
    private void updateAppStateWaitSate(GaltenorAppInfo appInfoCache, GaltenorAppInfo appInfoChange) {
        // The status is copied only when InitialData has no record of the package or its status is
        // 0. Otherwise the state broadcasts keep the row current.
        LogUtil2.d("RankingListFragmentupdateAppStateWait", " appInfoChange:" + appInfoChange
                + " appInfoCache:" + appInfoCache);
        //没安装，或下载状态为初始状态
        GaltenorAppInfo findAppInfo = InitialData.getInstance(mContext).findAppInfo(-1, 0, appInfoChange.getAppPackageName());
        if (findAppInfo == null || findAppInfo.downloadStatus == 0) {
            appInfoCache.setDownloadStatus(appInfoChange.getDownloadStatus()); //修改图标状态
            mAdapter.notifyDataSetChanged(); //修改进度页面
        }
    }

    @Override
    public void onClick(View v) {
        // Only reports the click to the Tracker; there is no other click handling here.
        Tracker.onClick(v);
    }

    /**
     * Always returns false.
     */
    public boolean onActivityBackPress() {
        return false;
    }
}
