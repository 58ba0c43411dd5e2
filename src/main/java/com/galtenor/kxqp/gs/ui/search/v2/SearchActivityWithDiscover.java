/*
 * Hosts the search page: a text box over a history tag area and a two-tab hot/discover grid, plus
 * a result fragment that replaces them once a search runs. Setup runs in initAfterPresenter:
 * intent extras set fromType and searchSource, an optional keyword triggers an immediate search,
 * and the presenter is asked for history and hot words, which come back through onTagsLoaded and
 * onHotDataLoaded. Each search path (button and keyboard through submitSearch, history tag, hot or
 * discover item, intent keyword) sets keyword and searchSource and then calls doSearch. Back hides
 * the keyboard and posts MSG_FINISH to fade out, and onStop restores the region id saved in
 * onStart.
 */
package com.galtenor.kxqp.gs.ui.search.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.util.StringUtils.SimpleTextWatcher;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.callback2.SimpleAnimationListener;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.qrscan.QRScanActivity;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.component.ranking.RankDialogShadowHelper;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.ui.search.HotLabel;
import com.galtenor.kxqp.gs.ui.search.SearchHotAndDiscover;
import com.galtenor.kxqp.gs.ui.search.dialog.CustomDialog;
import com.galtenor.kxqp.gs.ui.search.result.SearchResultFragment;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.view.taglayout.HistoryTagLayoutView;
import com.galtenor.kxqp.gs.view.taglayout.TagAdapter;
import com.galtenor.kxqp.gs.view.taglayout.TagItem;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

public class SearchActivityWithDiscover extends GSBaseActivity implements GoogleAccountViewWrapper.ActivityResultHost
        , SearchContract.SearchDataView
        , HistoryTagLayoutView.OnTagClickListener {
    private static final String TAG = "SearchActivity";
    /**
     * Handler message codes; any queued message is dropped by removeCallbacksAndMessages in
     * onPause and onDestroy.
     */
    private static final int MSG_OPEN_INPUT = 0;
    private static final int MSG_FINISH = 1;

    private View rootLayout;
    private NestedScrollView preDisplayScroll;
    private HistoryTagLayoutView historyTagLayout;
    private TagAdapter<TagItem> tagAdapter;
    private ImageView clearHistoryButton;
    private LinearLayout historyLayout;
    private EditText searchInput;
    private View searchButton;
    private View clearInputButton;
    private RelativeLayout hotDiscoverLayout;
    private TextView discoverTab;
    private TextView hotTab;
    private RecyclerView hotList;
    private HotDiscoverAdapter hotDiscoverAdapter;
    /**
     * Selected tab: 0 shows find_list (discover), 1 shows hot_search; -1 means none yet, so the
     * first selectTab call never returns early.
     */
    private int tabIndex = -1;
    /**
     * Last hot/discover data from the presenter; while null, the tab area stays hidden. onDestroy
     * clears its two lists.
     */
    private SearchHotAndDiscover hotAndDiscoverData;
    private View contentView;
    private RelativeLayout resultLayout;
    private SearchResultFragment resultFragment;
    private RankDialogShadowHelper shadowHelper;
    private Context appContext;
    /**
     * Text of the last search started; submitSearch skips input equal to it, and emptying the box
     * resets it to an empty string.
     */
    private String keyword;

    /**
     * 切换google 区域后，需要恢复原来的区域
     */
    private String cachedSession;

    /**
     * 两次返回间隔小于该毫秒数，则忽略。
     */
    private final static int JUST_DURATION = 300;
    /**
     * Times of the last two back presses, oldest first; both start at 0, so the first press is
     * never ignored.
     */
    private long[] backPressTimes = new long[2];
    /**
     * 搜索来源
     * 默认是手动搜索
     */
    private String searchSource = "手动搜索";

    /**
     * Forwards app info lists to the hot/discover adapter; updates arriving before the adapter
     * exists are dropped. It is a raw Observer, so the cast in onChanged is unchecked.
     */
    Observer<List<GaltenorAppInfo>> appInfoObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            List<GaltenorAppInfo> appInfos = (List<GaltenorAppInfo>) o;
            applyAppInfos(appInfos);
        }

        public void applyAppInfos(List<GaltenorAppInfo> appInfos) {
            if (hotDiscoverAdapter != null) {
                hotDiscoverAdapter.attachAppInfos(appInfos);
            }
        }
    };

    /**
     * 搜索入口类型，从 intent 中读取
     */
    private int fromType = 0;

    /**
     * Delays keyboard opening and page finishing on the main thread so they can follow an
     * animation or the keyboard hiding.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //弹出键盘
                case MSG_OPEN_INPUT:
                    // The input is made focusable and focused first so the keyboard opens for it.
                    searchInput.setFocusable(true);
                    searchInput.setFocusableInTouchMode(true);
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchInput, 0);
                    break;
                //关闭页面
                case MSG_FINISH:
                    fadeOutAndFinish();
                    break;
            }
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tracker.onClick records every click before the id dispatch.
            Tracker.onClick(v);
            int id = v.getId();
            if (id == R.id.search_back) {
                hideSoftKeyboard();
                // The 100 ms delay lets the keyboard start hiding before the fade-out; same path
                // as onBackPressed but without its double-press filter.
                Message message = handler.obtainMessage(MSG_FINISH);
                handler.sendMessageDelayed(message, 100);
            } else if (id == R.id.clear_input) {
                searchInput.setText("");
            } else if (id == R.id.hot_tv) {
                // hot_tv selects tab 1 and discover_tv tab 0; selectTab ignores a click on the tab
                // already shown.
                selectTab(1);
            } else if (id == R.id.discover_tv) {
                selectTab(0);
            } else if (id == R.id.clear_history) {
                ((SearchContract.SearchPresenter) mPresenter).clearHistory();
            } else if (id == R.id.iv_search) {
                // The button always counts as a manual search, and the report is sent even when
                // submitSearch returns false for empty or repeated input.
                searchSource = "手动搜索";
                submitSearch();
                final BiUploadHelper biUploadHelper = BiUploadHelper.getInstance();
                biUploadHelper.reportSearchClick(mPageDes.firstPage, "搜索栏", null, null);
            } else if (id == R.id.iv_scan) {
                Intent intent = new Intent(mContext, QRScanActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    /**
     * Launches the page with an optional keyword, read back by getKeywordFromIntent, and an entry
     * type that resolveSearchSource maps to searchSource.
     */
    public static void start(Context context, String keyWord, int fromType) {
        Intent intent = new Intent(context, SearchActivityWithDiscover.class);
        intent.putExtra("keyWord", keyWord);
        intent.putExtra("keyFromSearchType", fromType);
        context.startActivity(intent);
    }

    public static void start(Context context, int fromType) {
        start(context, null, fromType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BiUploadHelper.getInstance().reportPageOpenFromDes(mPageDes);
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAccountViewWrapper.getInstance().setHost(this);
    }

    /**
     * Shows the history block only for a non-empty list; the first list creates the adapter and
     * click listener, later lists reuse it and re-lay out the tags.
     */
    @Override
    public void onTagsLoaded(List<TagItem> list) {
        if (list.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            if (null == tagAdapter) {
                tagAdapter = new TagAdapter<>(list);
                historyTagLayout.setTagAdapter(tagAdapter);
                historyTagLayout.setOnTagClickListener(this);
            } else {
                tagAdapter.setItems(list);
                historyTagLayout.populateTags();
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHotDataLoaded(SearchHotAndDiscover searchHotAndDiscover) {
        if (searchHotAndDiscover != null) {
            this.hotAndDiscoverData = searchHotAndDiscover;
            selectTab(0);
        }
    }

    /**
     * Entry types 1, 8 and 11 mark later searches as direct; every other value, including the
     * default 0, as manual.
     */
    private void resolveSearchSource() {
        if (fromType == 1 || fromType == 8 || fromType == 11) {
            searchSource = "直接搜索";
        } else {
            searchSource = "手动搜索";
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        fromType = intent.getIntExtra("keyFromSearchType", 0);
        LogUtil2.d(TAG, "fromType:" + fromType);
    }

    /**
     * Selects the discover (0) or hot (1) tab and fills the grid. When only one list has items,
     * only its tab is shown and that list is used whatever was requested; when both are empty the
     * area is hidden.
     */
    private void selectTab(int index) {
        if (hotAndDiscoverData == null) {
            hotDiscoverLayout.setVisibility(View.GONE);
            return;
        }
        if (tabIndex == index) {
            return;
        }
        tabIndex = index;
        // Inverted for the colour and list choices below: selectTab(0) gives local 1, which
        // colours discover faster_item_tx_c and hot white_view and shows find_list.
        index = index == 0 ? 1 : 0;
        int sizeOfEnd = (hotAndDiscoverData.find_list != null ? hotAndDiscoverData.find_list.size() : 0);
        int sizeOfHot = (hotAndDiscoverData.hot_search != null ? hotAndDiscoverData.hot_search.size() : 0);
        // Shows the divider and discover tab up front; each branch below then sets them again for
        // its own case.
        hotDiscoverLayout.findViewById(R.id.middle_view).setVisibility(View.VISIBLE);
        discoverTab.setVisibility(View.VISIBLE);
        discoverTab.setTextColor(index == 0 ? getResources().getColor(R.color.white_view) : getResources().getColor(R.color.faster_item_tx_c));
        Log.d(TAG, "sizeOfEnd  " + sizeOfEnd + "  sizeOfHot " + sizeOfHot);
        if (sizeOfEnd > 0 && sizeOfHot > 0) {
            hotDiscoverLayout.setVisibility(View.VISIBLE);
            hotDiscoverLayout.findViewById(R.id.middle_view).setVisibility(View.VISIBLE);
            discoverTab.setVisibility(View.VISIBLE);
            hotTab.setVisibility(View.VISIBLE);
            discoverTab.setTextColor(index == 0 ? getResources().getColor(R.color.white_view) : getResources().getColor(R.color.faster_item_tx_c));
            hotTab.setTextColor(index == 0 ? getResources().getColor(R.color.faster_item_tx_c) : getResources().getColor(R.color.white_view));
            showResultList(index != 0 ? hotAndDiscoverData.find_list : hotAndDiscoverData.hot_search);
        } else if (sizeOfEnd > 0) {
            hotDiscoverLayout.setVisibility(View.VISIBLE);
            hotDiscoverLayout.findViewById(R.id.middle_view).setVisibility(View.GONE);
            discoverTab.setVisibility(View.VISIBLE);
            hotTab.setVisibility(View.GONE);
            discoverTab.setTextColor(getResources().getColor(R.color.faster_item_tx_c));
            showResultList(hotAndDiscoverData.find_list);
        } else if (sizeOfHot > 0) {
            hotDiscoverLayout.setVisibility(View.VISIBLE);
            hotDiscoverLayout.findViewById(R.id.middle_view).setVisibility(View.GONE);
            discoverTab.setVisibility(View.GONE);
            hotTab.setVisibility(View.VISIBLE);
            hotTab.setTextColor(getResources().getColor(R.color.faster_item_tx_c));
            // With only hot items the hot tab is forced, so item clicks report as hot search even
            // if selectTab(0) was requested.
            tabIndex = 1;
            showResultList(hotAndDiscoverData.hot_search);
        } else {
            hotDiscoverLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the two-column grid with a label list. The adapter, its click handler and layout
     * manager are built only on the first call; later calls only replace items. The enabled flag
     * is set from the first list alone, after which exposure() and disExposure() drive it.
     */
    private void showResultList(List<HotLabel> list) {
        if (hotDiscoverAdapter == null) {
            hotDiscoverAdapter = new HotDiscoverAdapter(mContext);
            hotDiscoverAdapter.setDisposables(mCompositeDisposable);
            hotDiscoverAdapter.setViewTrackerBus(mViewTrackerRxBus);

            if (list != null && list.size() > 0) {
                hotDiscoverAdapter.setEnabled(true);
            } else {
                hotDiscoverAdapter.setEnabled(false);
            }
            hotDiscoverAdapter.setItemClickListener(new HotDiscoverAdapter.OnHotItemClickListener() {
                @Override
                public void onItemClick(String text, String icon, int position) {
                    // The toast shows for any non-empty text, but whitespace-only text stops
                    // before the search.
                    if (!TextUtils.isEmpty(text)) {
                        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                        if (TextUtils.isEmpty(text.trim())) {
                            return;
                        }
                        SearchActivityWithDiscover.this.keyword = text;
                        // setText fires afterTextChanged, which for non-empty text only shows the
                        // clear button.
                        searchInput.setText(keyword);
                        // The source follows the selected tab: tabIndex 1 is hot, anything else
                        // discover. The report's order label counts from 1, so position 0 on the
                        // hot tab gives 热搜1.
                        final boolean hotSearch = tabIndex == 1;
                        if (hotSearch) {
                            searchSource = "热搜";
                        } else {
                            searchSource = "发现";
                        }
                        hideSoftKeyboard();
                        doSearch();
                        BiUploadHelper.getInstance().reportSearchClickWithOrder(mPageDes.firstPage,
                                hotSearch ? "热搜" : "发现", null, null, null,
                                (hotSearch ? "热搜" : "发现") + (position + 1));
                    }
                }
            });
            hotDiscoverAdapter.setPageDes(mPageDes);

            // Vertical scrolling is turned off so the grid does not scroll on its own.
            hotList.setLayoutManager(new GridLayoutManager(mContext, 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            hotList.setAdapter(hotDiscoverAdapter);
            hotDiscoverAdapter.replaceItems(list);
        } else {
            hotDiscoverAdapter.replaceItems(list);
        }
        hotList.setVisibility(View.VISIBLE);
    }

    @Override
    public void singleClick(View v) {

    }

    /**
     * Searches a history tag's title as a recent search unless the title is empty or whitespace;
     * the title is toasted in both cases. The order label counts from 1, as for hot items.
     */
    @Override
    public void onTagClick(View v, TagItem tagItem, int position, long l) {
        Toast.makeText(mContext, tagItem.getTitle(), Toast.LENGTH_SHORT).show();
        String text = tagItem.getTitle();
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            keyword = text;
            searchInput.setText(text);
            searchSource = "最近";
            hideSoftKeyboard();
            doSearch();
            BiUploadHelper.getInstance().reportSearchClickWithOrder(mPageDes.firstPage, "最近搜索",
                    null, null, null,
                    "最近搜索" + (position + 1));
        }
    }

    /**
     * Hides the keyboard from the input's window; does nothing if the input method service is
     * unavailable.
     */
    private void hideSoftKeyboard() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * 页面动画开始
     */
    private void startIntroAnimation(boolean needOpenInput) {
        // Fades the root view in over 800 ms; the keyboard message uses the same delay so it opens
        // once the fade ends. initAfterPresenter passes false, so no keyboard opens there.
        AlphaAnimation startAnim = new AlphaAnimation(0, 1);
        startAnim.setDuration(800);
        startAnim.setFillAfter(true);
        rootLayout.startAnimation(startAnim);
        if (needOpenInput) {
            Message message = handler.obtainMessage();
            message.what = MSG_OPEN_INPUT;
            handler.sendMessageDelayed(message, 800);
        }
    }

    /**
     * 页面结束掉动画
     */
    private void fadeOutAndFinish() {
        // Fades out over 300 ms; fill-after keeps the page invisible until finish, then the exit
        // transition is looked up by anim resource name.
        AlphaAnimation animAlpha = new AlphaAnimation(1, 0);
        animAlpha.setDuration(300);
        animAlpha.setFillAfter(true);
        animAlpha.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                SearchActivityWithDiscover.this.finish();
                int slide_right_out = ResourceUtil2.getAnim(appContext, "slide_right_out");
                int alpha_in = ResourceUtil2.getAnim(appContext, "alpha_in");
                overridePendingTransition(alpha_in, slide_right_out);
            }
        });

        rootLayout.startAnimation(animAlpha);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //页面失去焦点时 清空对handle的所有操作
        if (null != handler) {
            // Any queued keyboard or finish message is dropped here, so a back press just before
            // pausing does not finish the page.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //出栈时删除所有操作
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }

        // Clears the lists inside the presenter's data object in place, not just this reference.
        if (hotAndDiscoverData != null) {
            if (hotAndDiscoverData.find_list != null) {
                hotAndDiscoverData.find_list.clear();
            }
            if (hotAndDiscoverData.hot_search != null) {
                hotAndDiscoverData.hot_search.clear();
            }
        }
        ((SearchContract.SearchPresenter) mPresenter).release();
        if (shadowHelper != null) {
            shadowHelper.unregister();
        }
        GoogleAccountViewWrapper.getInstance().detachHost(this);
    }

    @Override
    protected void initId() {
        // Every view comes from contentView, so getLayout must have run before this.
        rootLayout = contentView.findViewById(R.id.search_root_layout);

        historyLayout = contentView.findViewById(R.id.history_layout);
        clearHistoryButton = contentView.findViewById(R.id.clear_history);
        clearHistoryButton.setOnClickListener(clickListener);
        historyTagLayout = contentView.findViewById(R.id.history);

        searchInput = contentView.findViewById(R.id.search_input_view);
        preDisplayScroll = contentView.findViewById(R.id.search_pre_display);
        clearInputButton = contentView.findViewById(R.id.clear_input);

        discoverTab = contentView.findViewById(R.id.discover_tv);
        hotDiscoverLayout = contentView.findViewById(R.id.hot_and_discover_rl);
        // The hot/discover area and grid start hidden until selectTab or showResultList has data.
        hotDiscoverLayout.setVisibility(View.GONE);
        hotTab = contentView.findViewById(R.id.hot_tv);

        View shadow = contentView.findViewById(R.id.search_window_shadow);
        shadowHelper = new RankDialogShadowHelper(this, shadow);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil2.d(TAG, "onEditorAction : " + actionId);
                // Only the keyboard's search action runs a search; returning false leaves the
                // default editor handling in place.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH: {
                        searchSource = "手动搜索";
                        submitSearch();

                        final BiUploadHelper biUploadHelper = BiUploadHelper.getInstance();
                        biUploadHelper.reportSearchClick(mPageDes.firstPage, "搜索栏", null, null);
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                LogUtil2.i(TAG, "afterTextChanged : " + s);
                // Emptying the box resets keyword so the previous text can be searched again,
                // reloads history and swaps the results back to the history and hot view.
                if (TextUtils.isEmpty(s.toString())) {
                    keyword = "";
                    //显示历史记录页面
                    ((SearchContract.SearchPresenter) mPresenter).loadHistory();
                    setPreDisplayVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    clearInputButton.setVisibility(View.GONE);
                } else {
                    clearInputButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearInputButton.setOnClickListener(clickListener);

        searchButton = contentView.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(clickListener);

        View scan = contentView.findViewById(R.id.iv_scan);
        scan.setOnClickListener(clickListener);

        View back = contentView.findViewById(R.id.search_back);
        back.setOnClickListener(clickListener);
        resultLayout = contentView.findViewById(R.id.result_layout);

        discoverTab.setOnClickListener(clickListener);
        hotTab.setOnClickListener(clickListener);

        hotList = contentView.findViewById(R.id.recycler_hot_list);
        hotList.setVisibility(View.GONE);
    }

    @Override
    public void initCurrentPageDes() {
        mPageDes.firstPage = "搜索页";
    }


    /**
     * 提交搜索，一般用于点击搜索按钮或者软键盘上面的搜索按钮
     */
    private boolean submitSearch() {//如果是黑名单提供跳转到开始界面
        // Searches the typed text unless it is empty or equals the last keyword, returning false
        // in those cases. Text the presenter flags opens a dialog whose positive button opens
        // MainActivity with the main tab index in a bundle under notifi_action; keyword stays
        // unchanged, so the same text can be tried again. Returns true after a search or the
        // dialog.
        final String enterKeyword = searchInput.getText().toString();
        if (TextUtils.isEmpty(enterKeyword) || TextUtils.equals(enterKeyword, keyword)) {
            return false;
        }

        hideSoftKeyboard();
        if (((SearchContract.SearchPresenter) mPresenter).checkBlackApp(enterKeyword)) {
            new CustomDialog(mContext)
                    .setContent(ResourceUtil2.getString(mContext, "black_app_tip"))
                    .setNegativeText(ResourceUtil2.getString(mContext, "cancel"))
                    .setPositiveButton(ResourceUtil2.getString(mContext, "ascent_to_start_page"), new CustomDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("action_jump", MainTabNavigator.getMainTabIndex());
                            intent.putExtra("notifi_action", bundle);
                            mContext.startActivity(intent);
                        }
                    })
                    .show();
        } else {
            keyword = enterKeyword;
            doSearch();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Shifts the window so the latest press becomes the older one. Presses at 1000 and 1200 ms
        // differ by 200, under 300, so the second is ignored; a third at 1600 differs by 400 and
        // closes the page.
        long[] hints = backPressTimes;
        hints[0] = hints[1];
        hints[1] = System.currentTimeMillis();
        if (hints[1] - hints[0] < JUST_DURATION) {//小于规定时间则忽略
            return;
        }

        //隐藏键盘
        hideSoftKeyboard();
        Message message = handler.obtainMessage(MSG_FINISH);
        handler.sendMessageDelayed(message, 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下 Home 键时隐藏键盘
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            hideSoftKeyboard();
            // Returning true consumes Home; other keys go to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 1、进行搜索 本地+google play
     */
    public void doSearch() {
        // Runs the current keyword only when a network is connected, otherwise it just toasts. It
        // swaps the history and hot view for the results and tells the presenter. The first search
        // builds the result fragment with a city picked by an A/B flag: the first available
        // acceleration node city, or the first city parsed from the sp_city_config preference, or
        // null if that list is empty. Later searches update the existing fragment and reload.
        if (!NetworkStateUtils.isNetworkConnected(appContext)) {
            Toast.makeText(appContext, ResourceUtil2.getString(appContext, "net_unusable"), Toast.LENGTH_SHORT).show();
            return;
        }
        resultLayout.setVisibility(View.VISIBLE);
        setPreDisplayVisibility(View.GONE);
        ((SearchContract.SearchPresenter) mPresenter).searchKeyword(keyword);
        if (resultFragment == null) {
            List<CityBean> listCity = JsonUtil.parseCityBeans(
                    SharedPrefsHelper.open(mContext, "sp_city_config").getString("sp_city_config", ""), true);
            LogUtil2.d(TAG, "new fragment fromType:" + fromType);
            final CityBean accelerateRegionCityBean = AbTestConfig.useAccRegionForSearch() ?
                    AccNodeStore.getFirstAvailableCity()
                    : (ListUtil.isEmpty(listCity) ? null : listCity.get(0));
            resultFragment = SearchResultFragment.newInstance(keyword, accelerateRegionCityBean, 0, fromType, searchSource);
            // Committed only when state is not saved, since commit after state saving throws.
            if (!getSupportFragmentManager().isStateSaved()) {
                getSupportFragmentManager().beginTransaction().replace(ResourceUtil2.getId(mContext,
                        "fl_search_content"), resultFragment).commit();
            }
        } else {
            resultFragment.setKeyword(keyword);
            resultFragment.setFromType(fromType);
            resultFragment.setBiSearchWay(searchSource);
            resultFragment.reloadData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Region id when the page becomes visible; onStop switches back to it if searching changed
        // it.
        cachedSession = GSUtil.getCurrentRegionId(mContext);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Skipped when no region was saved or it is unchanged; the switch-back runs on a serial IO
        // thread.
        if (!TextUtils.isEmpty(cachedSession)
                && !TextUtils.equals(cachedSession, GSUtil.getCurrentRegionId(mContext))) {
            Log.d("SearchProvider", "onStop: " + cachedSession + "\t" + GSUtil.getCurrentRegionId(mContext));
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    GooglePlayInterceptor.switchRegion(mContext, cachedSession, false);
                }
            });
        }
    }

    private void setPreDisplayVisibility(int visibility) {
        preDisplayScroll.setVisibility(visibility);
    }

    /**
     * Both exposure hooks pass the base class's exposure flag, updated by super, on to the
     * adapter.
     */
    @Override
    public void disExposure() {
        super.disExposure();
        if (hotDiscoverAdapter != null) {
            hotDiscoverAdapter.setEnabled(exposure);
        }
    }

    @Override
    public void exposure() {
        super.exposure();
        if (hotDiscoverAdapter != null) {
            hotDiscoverAdapter.setEnabled(exposure);
        }
    }

    /**
     * Stores the app context used by doSearch and the fade-out, and inflates the layout that
     * initId reads from.
     */
    @Override
    protected View getLayout() {
        appContext = getApplicationContext();
        contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_search_with_discover, null);
        return contentView;
    }

    public SearchContract.SearchPresenter createPresenter() {
        return new SearchPresenter(mContext, this);
    }

    /**
     * Order matters: fromType is read before resolveSearchSource, and both come before
     * applyKeyword, whose search passes them to the result fragment. The history and hot-word
     * loads answer through onTagsLoaded and onHotDataLoaded.
     */
    @Override
    protected void initAfterPresenter() {
        readIntentExtras();
        resolveSearchSource();
        final String keywordFromIntent = getKeywordFromIntent();
        applyKeyword(keywordFromIntent);
        startIntroAnimation(false);

        ((SearchContract.SearchPresenter) mPresenter).loadHistory();
        ((SearchContract.SearchPresenter) mPresenter).loadHotWords();
    }

    private String getKeywordFromIntent() {
        Intent intent = getIntent();
        return intent.getStringExtra("keyWord");
    }

    /**
     * An empty or missing keyword leaves the page on history and hot words; otherwise it fills the
     * box and searches at once.
     */
    private void applyKeyword(String keyWord) {
        if (!TextUtils.isEmpty(keyWord)) {
            Log.d(TAG, "keyWordOut:" + keyWord);
            keyword = keyWord;
            searchInput.setText(keyword);
            doSearch();
        }
    }
}
