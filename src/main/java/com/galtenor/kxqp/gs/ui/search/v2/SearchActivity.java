/*
 * Runs a search screen that shows history and hot-word tags while the input is empty, and switches
 * to a result list and a result fragment once a query is submitted. Typing, the keyboard search
 * action, the Enter key, the search button and tag taps all lead into doSearch, which asks the
 * presenter for results and creates or reloads the fragment. The presenter's results arrive
 * through setSearchResult, which fills the adapter and rebuilds appInfoMap. That map is shared
 * with ProgressReceiver, so local download broadcasts update the matching item in place, and with
 * buyObserver, which reconciles purchase flags. A Handler sequences the screen's fade-in, keyboard
 * focus and fade-out.
 */
package com.galtenor.kxqp.gs.ui.search.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.util.StringUtils.SimpleTextWatcher;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.dialog.CommonDialog2;
import com.galtenor.kxqp.gs.callback2.SimpleAnimationListener;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.ui.PayWayPopup;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.search.SubmitActivity;
import com.galtenor.kxqp.gs.ui.search.result.SearchResultFragment;
import com.galtenor.kxqp.gs.ui.search.dialog.CustomDialog;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.taglayout.TagItem;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.detail.WarpLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the view side of SearchContract; mPresenter is cast to SearchContract.SearchPresenter
 * wherever it is used.
 */
public class SearchActivity extends DeepBaseActivity implements SearchContract.SearchView {
    /**
     * Current query. The text watcher copies every edit here untrimmed, doSearch overwrites it,
     * and the clear button resets it to an empty string. It is read by the search button, the
     * empty-state text and the SubmitActivity extra.
     */
    private String keyword;
    private EditText searchEdit;
    private WarpLinearLayout tagLayout;
    private RecyclerView recyclerView;
    private SearchModelAdapter adapter;
    private View historyActionLayout;
    private View resultLayout, historyRecommendLayout;
    private View emptyLayout;
    private TextView emptyText;
    private View rootLayout;
    public BannerListener payHelper;
    /**
     * Maps package name to the app item in the latest result, so broadcasts can find the item to
     * update. Packages not in the current result are ignored by the receiver.
     */
    private Map<String, GaltenorAppInfo> appInfoMap = new HashMap<>();
    /**
     * Message 0 focuses the input and opens the keyboard, and message 1 starts the fade-out. The
     * handler is built with the no-argument constructor during field initialisation, so it binds
     * to the looper of the thread creating the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by fadeIn after 800 ms, so the keyboard opens only once the fade-in has
                // finished.
                case 0:
                    searchEdit.setFocusable(true);
                    searchEdit.setFocusableInTouchMode(true);
                    searchEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEdit, 0);
                    break;
                // Sent by onBackPressed 100 ms after the default back handling.
                case 1:
                    fadeOutAndFinish();
                    break;
                default:
                    break;
            }
        }
    };
    private SearchResultFragment searchListFragment;
    private View clearInputButton;
    private View askForButton;
    /**
     * Registered in initId through registerProgressReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver progressReceiver;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // payHelper must exist before any item's pay callback runs, because showPayDialog calls
        // payHelper.pay without a null check.
        payHelper = new BannerListener(mContext);
        // Tying the observer to this activity's lifecycle means buyObserver runs only while the
        // activity is active and is detached automatically when it is destroyed.
        AppRepository.getInstance(mContext).getAppBuyList().observe(this, buyObserver);
    }

    @Override
    protected void initId() {
        searchEdit = (EditText) findId("et_search");
        tagLayout = (WarpLinearLayout) findId("ll_history_search");
        recyclerView = (RecyclerView) findId("recycler_list");
        historyActionLayout = findId("rl_history_action");
        resultLayout = findId("result_layout");
        historyRecommendLayout = findId("rl_history_recommend");
        View statusBar = findId("status_bar");
        emptyLayout = findId("ll_search_empty");
        emptyText = (TextView) findId("tv_empty_text");
        rootLayout = findId("search_root_layout");

        // The numbers given here match the cases of onClick(int): 1 runs a search, 2 deletes
        // history, 3 opens the request screen, and 4 clears the input.
        Button searchButton = (Button) findIdAndSetTag("btn_search", 1);
        View deleteAll = findIdAndSetTag("iv_delete", 2);
        clearInputButton = findIdAndSetTag("clear_input", 4);
        askForButton = findIdAndSetTag("btn_ask_for", 3);

        // Starting state: history and recommendations are visible, and the result and empty
        // layouts are hidden until a search runs.
        historyRecommendLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        // The layout may not contain a status bar view, hence the null check.
        if (statusBar != null) {
            statusBar.setBackgroundColor(Color.WHITE);
        }
        askForButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        deleteAll.setOnClickListener(this);
        clearInputButton.setOnClickListener(this);

        // Together with the layout manager below that refuses vertical scrolling, this keeps the
        // list from scrolling on its own, so scrolling is left to whatever contains it.
        recyclerView.setNestedScrollingEnabled(false);

        // Only IME_ACTION_SEARCH with non-blank trimmed text is consumed. Any other action, or
        // blank text, returns false so the default editor handling still runs.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.d(TAG, "onEditorAction: -----" + actionId);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        doSearch(keyword);
                        return true;
                    }
                }
                return false;
            }
        });

        // When the box becomes empty, history and hot words are reloaded and the screen returns to
        // the history view. When doSearch calls setText with a non-empty keyword, this watcher
        // only shows the clear button, so the result layout stays visible.
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                if (TextUtils.isEmpty(s.toString())) {
                    keyword = "";
                    ((SearchContract.SearchPresenter) mPresenter).loadHistory();
                    ((SearchContract.SearchPresenter) mPresenter).loadHotWords();
                    historyRecommendLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    clearInputButton.setVisibility(View.GONE);
                } else {
                    clearInputButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // The hint is replaced only when GSUtil allows it; otherwise the layout's own hint stays.
        if (GSUtil.shouldShowSearchHint(mContext)) {
            searchEdit.setHint(ResourceUtil2.getString(mContext, "search_hint"));
        }
        // The adapter starts without data and is filled by setSearchResult. goodsClickListener
        // receives pay taps on its items.
        adapter = new SearchModelAdapter(mContext, null);
        adapter.setListener(goodsClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        registerProgressReceiver();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, message 1 is queued with a 100 ms delay, which runs
        // fadeOutAndFinish.
        super.onBackPressed();

        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 100L);
    }

    /**
     * Blank input returns at once. Otherwise the keyboard is hidden, and a blacklisted keyword
     * shows a dialog instead of searching. For example, typing " abc " and pressing the keyboard's
     * search key passes "abc" here, setText("abc") refires the watcher, the result layout appears,
     * and the presenter and fragment both search "abc". Only emptiness is checked here, so callers
     * that do not trim can pass whitespace.
     */
    private void doSearch(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        hideKeyboard();
        if (((SearchContract.SearchPresenter) mPresenter).checkBlackApp(keyword)) {//搜索黑名单中的应用
            CustomDialog dialogBuilder = new CustomDialog(mContext);
            dialogBuilder.setContent(ResourceUtil2.getString(mContext, "black_app_tip")).setNegativeText(ResourceUtil2.getString(mContext, "cancel"))
                    .setPositiveButton(ResourceUtil2.getString(mContext, "ascent_to_start_page"), new CustomDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            // The positive button opens MainActivity with a bundle under
                            // "notifi_action" carrying the jump action from MainPageConfig.
                            Intent intent = new Intent(mContext, MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("action_jump", MainPageConfig.getJumpAction());
                            bundle.putString("action.speed.up.line", "action.speed.up.line");
                            intent.putExtra("notifi_action", bundle);
                            mContext.startActivity(intent);
                        }
                    }).show();
        } else {
            this.keyword = keyword;
            // Writes the chosen keyword back into the box, which matters when the search came from
            // a tag rather than from typing.
            searchEdit.setText(keyword);
            resultLayout.setVisibility(View.VISIBLE);
            historyRecommendLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            ((SearchContract.SearchPresenter) mPresenter).searchKeyword(this.keyword);
            // The fragment is created once, on the first search; later searches reuse it through
            // setKeyword and reloadData.
            if (searchListFragment == null) {
                // The city list is read from the "sp_city_config" preferences and parsed, and only
                // its first entry is passed on. When the list is empty or missing, the fragment
                // receives a null city.
                SharedPrefsHelper spHelper = SharedPrefsHelper.getInstance(mContext, "sp_city_config");
                String city = spHelper.getString("sp_city_config", "");
                List<CityBean> cityBeans = JsonUtil.parseCityBeans(city, true);
                CityBean cityBean = ListUtil.isEmpty(cityBeans) ? null : cityBeans.get(0);
                searchListFragment = SearchResultFragment.newInstance(this.keyword, cityBean, 0, 0, "手动搜索");
                // Places the fragment in the fl_search_content container; commit() applies the
                // transaction asynchronously.
                getSupportFragmentManager().beginTransaction().replace(ResourceUtil2.getViewId(mContext, "fl_search_content"), searchListFragment).commit();
            } else {
                searchListFragment.setKeyword(keyword);
                searchListFragment.reloadData();
            }
        }
    }

    /**
     * Listens for two actions prefixed with this app's package name, one for progress and one for
     * state. LocalBroadcastManager delivers only broadcasts sent within this process.
     */
    private void registerProgressReceiver() {
        progressReceiver = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".download.notify.progress");
        intentFilter.addAction(getPackageName() + ".download.notify.state");
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        }
        if (mPresenter != null) {
            ((SearchContract.SearchPresenter) mPresenter).release();
        }
        if (payHelper != null) {
            payHelper.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mPresenter != null) {
                doSearch(searchEdit.getText().toString().trim());
            }
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            hideKeyboard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Fades the root from transparent to opaque over 800 ms. fillAfter keeps the final alpha, and
     * message 0 is timed to fire as the animation ends.
     */
    private void fadeIn() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(800);
        animation.setFillAfter(true);

        rootLayout.startAnimation(animation);
        Message message = handler.obtainMessage();
        message.what = 0;
        handler.sendMessageDelayed(message, 800L);
    }

    /**
     * Fades the root out over 300 ms, then finishes the activity. The transition uses alpha_in for
     * the entering screen and slide_right_out for this one.
     */
    private void fadeOutAndFinish() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
                int slideOut = ResourceUtil2.getAnimId(mContext, "slide_right_out");
                int alphaIn = ResourceUtil2.getAnimId(mContext, "alpha_in");
                overridePendingTransition(alphaIn, slideOut);
            }
        });
        rootLayout.startAnimation(animation);
    }

    /**
     * Fills the empty-state text by formatting search_empty_text with the current keyword, then
     * shows only the empty layout. The null checks let this run safely even if the views were
     * never bound.
     */
    public void showEmptyState() {
        if (emptyText != null) {
            emptyText.setText(String.format(ResourceUtil2.getString(mContext, "search_empty_text"), keyword));
        }
        if (emptyLayout != null && resultLayout != null && historyRecommendLayout != null) {
            resultLayout.setVisibility(View.GONE);
            historyRecommendLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner class, so it reads the activity's appInfoMap and adapter directly.
     */
    public class ProgressReceiver extends BroadcastReceiver {
        /**
         * Shared by every package, so progress updates that arrive within 100 ms of the last
         * applied one are dropped, whichever package they belong to.
         */
        private long lastUpdateTime = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();

            if ((context.getPackageName() + ".download.notify.progress").equals(action)) {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (bundle == null) return;
                int index = bundle.getInt("index");
                long size = bundle.getLong("size");
                String pkg = bundle.getString("pkg");
                long currnetPos = bundle.getLong("currnetPos");
                String main = bundle.getString("main");
                String patch = bundle.getString("patch");
                int type = bundle.getInt("type");
                Log.i(TAG, "s:" + size + "pkg:" + pkg);
                // A zero size would divide by zero below, and a missing package cannot be matched
                // to an item.
                if (size == 0 || StringUtils.isEmpty(pkg)) return;

                // Percentage computed in float and truncated. For example, currnetPos 25,000,000
                // of size 100,000,000 gives 25.0, which becomes 25.
                int progress = (int) (currnetPos * 100.0F / size);
                GaltenorAppInfo data = appInfoMap.get(pkg);
                // An update is applied only when the package is in the current result, the
                // position has moved, and more than 100 ms have passed since the last applied
                // update. lastUpdateTime advances only when an update is applied.
                if (data != null && data.getAppPackageName().equals(pkg) && data.currnetPos != currnetPos && (System.currentTimeMillis() - lastUpdateTime) > 100) {
                    lastUpdateTime = System.currentTimeMillis();
                    data.setDownloadProgress(progress);
                    data.setAppSize(size);
                    data.currnetPos = currnetPos;
                    if (adapter != null) {
                        adapter.refreshItemByKey(pkg);
                    }
                }
            } else if ((context.getPackageName() + ".download.notify.state").equals(action)) {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (bundle == null) {
                    return;
                }

                String pkg = bundle.getString("pkg");
                // Fetches the app's stored record with the arguments passed as given. Its obb
                // info, game type, path and progress are copied onto the result item before the
                // state is applied.
                GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(mContext).findAppInfo(-1, 0, pkg);
                GaltenorAppInfo data = appInfoMap.get(pkg);
                if (data == null) {
                    return;
                }
                if (galtenorAppInfo != null) {
                    data.copyObbInfoFrom(galtenorAppInfo);
                    data.setGameType(galtenorAppInfo.getGameType());
                    data.setPath(galtenorAppInfo.getPath());
                    data.setDownloadProgress(galtenorAppInfo.getDownloadProgress());
                }
                int state = bundle.getInt("state");
                updateDownloadState(mContext, pkg, state, data);
            }
        }
    }

    /**
     * Looks up the stored record again and copies its obb info, type and path onto the item. It
     * then maps the broadcast state code to a download status, and refreshes the item's row
     * whatever the state was.
     */
    private void updateDownloadState(Context context, String pkg, int state, GaltenorAppInfo galtenorAppInfo) {
        GaltenorAppInfo data = InitialData.getInstance(mContext).findAppInfo(-1, 0, pkg);
        if (data != null) {
            galtenorAppInfo.copyObbInfoFrom(data);
            galtenorAppInfo.setGameType(data.getGameType());
            galtenorAppInfo.setPath(data.getPath());
        }
        if (galtenorAppInfo != null) {
            switch (state) {
                // State 0 resets the item: status 0, game type "7", no download info, and progress
                // and position set to zero.
                case 0:
                    galtenorAppInfo.setDownloadStatus(0);
                    galtenorAppInfo.setGameType("7");
                    galtenorAppInfo.downLoadInfo = null;
                    galtenorAppInfo.setDownloadProgress(0);
                    galtenorAppInfo.currnetPos = 0;
                    break;
                // State 1 takes the type and progress from the stored record. Unless loseObb() is
                // true, the status becomes 1 for game type "7" and 5 for any other type.
                case 1:
                    if (data != null) {
                        galtenorAppInfo.setGameType(data.getGameType());
                        galtenorAppInfo.setDownloadProgress(data.getDownloadProgress());
                    }
                    Log.d(TAG, "onReceive: STATE_SUCCESS  " + data);
                    if (!galtenorAppInfo.loseObb()) {
                        if ("7".equals(galtenorAppInfo.getGameType())) {
                            galtenorAppInfo.setDownloadStatus(1);
                        } else {
                            galtenorAppInfo.setDownloadStatus(5);
                        }
                    }
                    break;
                case 2:
                    // The status is set only on entering state 2. The statistics action 90 is
                    // reported at most once per package: only when the package is in the
                    // clicked-download set and not yet in the started set, after which it is added
                    // to the started set.
                    if (galtenorAppInfo.getDownloadStatus() != 2) {
                        galtenorAppInfo.setDownloadStatus(2);
                        // 点击过下载且尚未记录开始下载时上报一次
                        if (ResponseData.getClickDownloadPkg(context).contains(galtenorAppInfo.getAppPackageName())
                                && !ResponseData.getStartDownloadPkg(mContext).contains(galtenorAppInfo.getAppPackageName())) {
                            ResponseData.saveStartDownloadPkg(mContext, galtenorAppInfo.getAppPackageName(), true);
                            StatisticsGS.getInstance().uploadUserAction(mContext, 90, galtenorAppInfo.getAppPackageName());
                        }
                    }
                    break;
                // State 4 is applied only when the item is not already at status 4.
                case 4:
                    if (galtenorAppInfo.getDownloadStatus() != 4) {
                        galtenorAppInfo.setDownloadStatus(4);
                    }
                    break;
                // States 5 and 8 both end as status 5, unless loseObb() is true.
                case 5:
                case 8:
                    if (data != null) {
                        galtenorAppInfo.setGameType(data.getGameType());
                        galtenorAppInfo.setDownloadProgress(data.getDownloadProgress());
                    }
                    if (!galtenorAppInfo.loseObb()) {
                        galtenorAppInfo.setDownloadStatus(5);
                    }
                    break;
                // States 11, 12 and 13 are copied to the item's status unchanged.
                case 11:
                    galtenorAppInfo.setDownloadStatus(11);
                    break;
                case 12:
                    galtenorAppInfo.setDownloadStatus(12);
                    break;
                case 13:
                    galtenorAppInfo.setDownloadStatus(13);
                    break;
                // Any other state leaves the status as it was, but the row is still refreshed
                // below.
                default:
                    break;
            }
        }
        if (adapter != null) {
            adapter.refreshItemByKey(pkg);
        }
    }

    /**
     * Uses the input's window token; the manager may be null, so the call is guarded.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void initStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Passes this activity both as context and as the view the presenter reports to.
     */
    public SearchContract.SearchPresenter createPresenter() {
        return new SearchPresenterImpl(this, this);
    }

    @Override
    protected void initAfterPresenter() {
        super.initAfterPresenter();
        fadeIn();
        ((SearchContract.SearchPresenter) mPresenter).loadHotWords();
        ((SearchContract.SearchPresenter) mPresenter).loadHistory();
    }

    @Override
    public void onClick(int id) {
        switch (id) {
            case 1:
                doSearch(keyword);
                break;
            case 2:
                CommonDialog2 commonDialog2 = new CommonDialog2.CommonDialogBuilder(mContext)
                        .setLayoutName("dialog_simple_dialog")
                        .setMessage("确认删除全部历史搜索记录？")
                        .setPositiveListener(new CommonDialog2.CommonDialogListener() {
                            @Override
                            public void onClick(View v, Dialog dialog) {
                                dialog.dismiss();
                                ((SearchContract.SearchPresenter) mPresenter).clearHistory();
                            }
                        })
                        .setTitle(null)
                        .setPositiveText(ResourceUtil2.getString(mContext, "confirm"))
                        .setNegativeText(ResourceUtil2.getString(mContext, "cancel"))
                        .setNegativeListener(new CommonDialog2.CommonDialogListener() {
                            @Override
                            public void onClick(View v, Dialog dialog) {
                                dialog.dismiss();
                            }
                        }).build();
                // The message view is adjusted after show(): it is set to full width with a 37 dp
                // top margin, converted to pixels, and its text is centred.
                commonDialog2.show();
                TextView messageView = (TextView) commonDialog2.findViewById(ResourceUtil2.getViewId(mContext, "tv_message"));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.topMargin = DensityUtil.dip2px(mContext, 37);
                messageView.setGravity(Gravity.CENTER);
                messageView.requestLayout();
                break;
            case 3:
                // Passes the current keyword under "search". The upward transition is applied only
                // when mContext is an Activity.
                Intent intent = new Intent(mContext, SubmitActivity.class);
                intent.putExtra("search", keyword);
                mContext.startActivity(intent);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).overridePendingTransition(ResourceUtil2.getAnimId(mContext, "act_up_in"), ResourceUtil2.getAnimId(mContext, "act_up_out"));
                }
                break;
            case 4:
                // Emptying the box fires the text watcher, which reloads history and hot words and
                // returns to the history view.
                keyword = "";
                searchEdit.setText(keyword);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a tag view showing the title. A tap is reported to Tracker first, then runs a
     * search for that title.
     */
    private View createTagView(TagItem tag) {
        TextView view = (TextView) ResourceUtil2.inflateLayout(mContext, "item_search_tag");
        view.setText(tag.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                doSearch(tag.getTitle());
            }
        });
        return view;
    }

    @Override
    public void setSearchResult(SearchResult result) {
        if (result == null || ListUtil.isEmpty(result.groups)) return;
        appInfoMap.clear();
        for (SearchResult.SearchResultGroup group : result.groups) {
            if (ListUtil.isEmpty(group.getAppList())) continue;
            for (GaltenorAppInfo galtenorAppInfo : group.getAppList()) {
                appInfoMap.put(galtenorAppInfo.getAppPackageName(), galtenorAppInfo);
            }
        }
        adapter.setData(result.groups);
    }

    @Override
    public void showTags(List<TagItem> tagList) {
        Log.d(TAG, "tagList:" + tagList);
        if (ListUtil.isEmpty(tagList)) {
            tagLayout.removeAllViews();
            tagLayout.setVisibility(View.GONE);
            historyActionLayout.setVisibility(View.GONE);
        } else {
            tagLayout.removeAllViews();
            tagLayout.setVisibility(View.VISIBLE);
            historyActionLayout.setVisibility(View.VISIBLE);
            for (TagItem tag : tagList) {
                tagLayout.addView(createTagView(tag));
            }
        }
    }

    /**
     * With a non-empty purchase list and loaded results, purchases are indexed by package, the
     * last bean winning. Each item flagged isBuy 1 is rechecked through initData and isBuy, and
     * its row is refreshed only when the flag changes. Items with no matching purchase are reset
     * to 0. Only items already at 1 are examined, so the flag can be cleared here but never set. A
     * null or empty purchase list clears every item at 1.
     */
    private Observer<List<AppBuyBean>> buyObserver = new Observer<List<AppBuyBean>>() {
        @Override
        public void onChanged(List<AppBuyBean> appBuyBeans) {
            Log.d(TAG, String.format("onChanged NewStoreAPPListFragment/onChanged:thread(%s)", Thread.currentThread().getName()));
            if (appBuyBeans != null && appBuyBeans.size() != 0 && adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
                Map<String, AppBuyBean> buyBeanMap = new HashMap<>();
                for (int i = 0; i < appBuyBeans.size(); i++) {
                    AppBuyBean buyBean = appBuyBeans.get(i);
                    buyBeanMap.put(buyBean.packageName, buyBean);
                }
                for (int i = 0; i < adapter.getData().size(); i++) {
                    // Each adapter entry is cast to a search result group, which matches the
                    // groups passed to setData in setSearchResult.
                    SearchResult.SearchResultGroup appInfos = (SearchResult.SearchResultGroup) adapter.getData().get(i);
                    if (appInfos == null || appInfos.getAppList() == null || appInfos.getAppList().size() <= 0) {
                        continue;
                    }
                    for (GaltenorAppInfo info : appInfos.getAppList()) {
                        if (info.isBuy == 1) {
                            LogUtil.d(TAG + "onchange", "galtenorAppInfo:" + info);
                            if (buyBeanMap.containsKey(info.getAppPackageName())) {
                                AppBuyBean appBuyBean = buyBeanMap.get(info.getAppPackageName());
                                appBuyBean.initData();
                                int isBuy = 0;
                                isBuy = appBuyBean.isBuy(mContext) ? 1 : 0;
                                if (info.isBuy != isBuy) {
                                    info.isBuy = isBuy;
                                    adapter.refreshItemByKey(info.getAppPackageName());
                                }
                            } else {//已经买了，但是此时没有购买数据
                                if (info.isBuy == 1) {
                                    info.isBuy = 0;
                                    adapter.refreshItemByKey(info.getAppPackageName());
                                }
                            }
                        }
                    }

                }
            } else {
                if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        SearchResult.SearchResultGroup appInfos = (SearchResult.SearchResultGroup) adapter.getData().get(i);
                        if (appInfos == null || appInfos.getAppList() == null || appInfos.getAppList().size() <= 0) {
                            continue;
                        } else {
                            for (GaltenorAppInfo info : appInfos.getAppList()) {
                                if (info.isBuy == 1) {
                                    info.isBuy = 0;
                                    adapter.refreshItemByKey(info.getAppPackageName());
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds a goods bean from the item's package, name and icon, then opens the payment chooser
     * for it.
     */
    private BannerListener.GoodsPayListener goodsClickListener = new BannerListener.GoodsPayListener() {
        @Override
        public void onPay(GaltenorAppInfo galtenorAppInfo) {
            AppGoodsBean goodsBean = new AppGoodsBean();
            goodsBean.pkg = galtenorAppInfo.getAppPackageName();
            goodsBean.appName = galtenorAppInfo.appName;
            goodsBean.icon = galtenorAppInfo.getAppIconPath();
            showPayDialog(goodsBean, galtenorAppInfo);
        }
    };

    /**
     * Casts mContext to Activity and anchors the popup on the window's content view. Choice 1 pays
     * with method 1; choice 2 pays with method 2 only when the WeChat package is installed, and
     * otherwise shows a toast. Both choices use goods type 6.
     */
    private void showPayDialog(AppGoodsBean goodsBean, GaltenorAppInfo galtenorAppInfo) {
        PayWayPopup payDialog = new PayWayPopup((Activity) mContext, galtenorAppInfo);
        payDialog.setListener(new PayWayPopup.PayWaySelectListener() {
            @Override
            public void onPayWaySelected(View v, int id) {
                switch (id) {
                    case 1:
                        goodsBean.setPayMethod(1);
                        goodsBean.setGoodsType(6);
                        payHelper.pay(goodsBean);
                        break;
                    case 2://微信
                        if (GSUtil.isAppInstalled(mContext, "com.tencent.mm")) {
                            goodsBean.setPayMethod(2);
                            goodsBean.setGoodsType(6);
                            payHelper.pay(goodsBean);
                        } else {
                            String tips = ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat");
                            ToastUtil.showToast(mContext, tips);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        payDialog.show(((Activity) mContext).findViewById(android.R.id.content));

    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public String getLayoutName() {
        return "activity_global_search";
    }
}
