/*
 * Runs a search screen where the input field shows either saved history, recommended tags and hot
 * words, or, with the suggestion feature on, live keyword suggestions; submitting a keyword swaps
 * in a result fragment. The presenter from createPresenter loads each of these lists and answers
 * through showTagLists, showHotWords, showHotTags and showKeyResult. Every path that starts a
 * search sets currentKeyword first and then calls doSearch, which reads it. A Handler runs the
 * delayed keyboard and exit steps, and onPause and onDestroy clear its queue. onStart and onStop
 * put the region back if it changed while the screen was visible.
 */
package com.galtenor.kxqp.gs.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.util.StringUtils.SimpleTextWatcher;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.SearchKeyResult;
import com.galtenor.kxqp.gs.bean.SpecialContentBean;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.callback2.SimpleAnimationListener;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.search.result.SearchResultFragment;
import com.galtenor.kxqp.gs.ui.search.dialog.CustomDialog;
import com.galtenor.kxqp.gs.ui.search.widget.HotRecommendTagViewLayout;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.taglayout.TagAdapter;
import com.galtenor.kxqp.gs.view.taglayout.TagItem;
import com.galtenor.kxqp.gs.view.taglayout.HistoryTagLayoutView;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.ui.detail.category.CC1Tag;
import com.galtenor.kxqp.ui.detail.category.CategoryListActivity;

import java.util.List;

/**
 * Serves as the presenter's view and as the listener for both tag layouts, which is why two
 * onTagClick overloads exist: one for history/recommend TagItems and one for hot SearchHotTags.
 */
public class SearchActivity extends GSBaseActivity implements SearchContract.SearchView,
        HotRecommendTagViewLayout.HotRecommendTagClickListener,
        HistoryTagLayoutView.OnTagClickListener {

    /**
     * Set in getLayout and used for the network check, the toasts in doSearch and the exit
     * transition animations.
     */
    private Context appContext = null;
    private EditText searchInput;
    /**
     * Keyword of the last submitted search; searchByInput skips text equal to it, and emptying the
     * field resets it to "".
     */
    private String currentKeyword;
    private HistoryTagLayoutView historyTagLayout;
    private HistoryTagLayoutView recommendTagLayout;
    private HotRecommendTagViewLayout hotRecommendTagLayout;
    private View historyLayout;
    private View recommendLayout;
    private View hotRecommendLayout;
    /**
     * Inflated in getLayout; initId finds every view inside it, so getLayout must have run before
     * initId.
     */
    private View rootView;
    /**
     * Set once the instance state has been saved; the result fragment is then not committed.
     */
    private boolean isStateSaved = false;
    /**
     * Created by the first successful doSearch and reused afterwards, with its keyword and data
     * replaced in place.
     */
    private SearchResultFragment searchListFragment;

    private LinearLayout addLayout;
    private RelativeLayout resultLayout;
    private NestedScrollView preDisplayView;
    private View searchRootLayout;
    private View keyResultRootLayout;
    private View keyResultBottomLayout;
    private RecyclerView hotListView;
    private View clearInputView;
    private RecyclerView keyResultList;

    private TagAdapter<TagItem> historyAdapter;
    private TagAdapter<TagItem> recommendAdapter;
    private TagAdapter<SearchHotTag> hotTagAdapter;
    private SearchHotAdapter hotAdapter;
    private SearchKeyResultAdapter keyResultAdapter;
    /**
     * Text for which suggestions were last requested; it keeps afterTextChanged from asking twice
     * for the same text, and showKeyResult drops any response whose key differs from it.
     */
    private String inputKeyword;
    /**
     * Region id captured in onStart and compared in onStop.
     */
    private String lastUserKey;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected View getLayout() {
        appContext = getApplicationContext();
        rootView = ResourceUtil2.getLayout(this, "activity_search");
        return rootView;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStateSaved = false;
        // Records the region at start so onStop can tell whether a search switched it while this
        // screen was visible.
        lastUserKey = GSUtil.getCurrentRegionId(mContext);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Switches back to the region of onStart, but only if it was non-empty and has since
        // changed. It runs on the serial background queue, off the main thread.
        if (!TextUtils.isEmpty(lastUserKey) && !TextUtils.equals(lastUserKey, GSUtil.getCurrentRegionId(mContext))) {
            Log.d("SearchProvider", "onStop: " + lastUserKey + "\t" + GSUtil.getCurrentRegionId(mContext));
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    GooglePlayInterceptor.switchRegion(mContext, lastUserKey, false);
                }
            });
        }
    }

    @Override
    protected void initId() {
        // Cleared here as in onStart, so the first doSearch after setup may commit the result
        // fragment.
        isStateSaved = false;
        ViewFinder finder = ViewFinder.get(this);
        historyLayout = finder.findViewByName("history_layout", rootView);
        recommendLayout = finder.findViewByName("recommend_layout", rootView);
        hotRecommendLayout = rootView.findViewById(R.id.hot_recommend_tag_ll);
        searchRootLayout = finder.findViewByName("search_root_layout", rootView);
        keyResultRootLayout = rootView.findViewById(R.id.search_key_result_root_ll);
        keyResultList = rootView.findViewById(R.id.recycler_search_key_result_list);
        keyResultBottomLayout = rootView.findViewById(R.id.search_key_result_bottom_ll);


        // The integer tags 0 to 4 given here and below are what singleClick parses to tell the
        // back, input, clear-history, clear-input and search-icon views apart.
        finder.findViewByNameAndSetTag(rootView, "iv_search", 4).setOnClickListener(this);
        ((ImageView) finder.findViewByNameAndSetTag(rootView, "search_back", 0)).setOnClickListener(this);
        searchInput = (EditText) finder.findViewByNameAndSetTag(rootView, "search_input_view", 1);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil2.debug(TAG, "onEditorAction: -----" + actionId);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search action submits through the same path as the search
                    // icon.
                    searchByInput();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                LogUtil2.info(TAG, "afterTextChanged ---- s: " + s);
                // An empty field resets everything back to the pre-search view: suggestions
                // cleared and hidden, history reloaded, results hidden and the clear button
                // removed.
                if (TextUtils.isEmpty(s.toString())) {
                    currentKeyword = "";
                    if (GSUtil.isSearchKeyResultEnabled(mContext)) {
                        // Clearing inputKeyword means retyping the same text later will request
                        // suggestions again.
                        inputKeyword = "";
                        if (keyResultAdapter != null) {
                            keyResultAdapter.setData(null);
                        }
                        keyResultRootLayout.setVisibility(View.GONE);
                        keyResultBottomLayout.setVisibility(View.GONE);
                    }
                    ((SearchContract.Presenter) mPresenter).loadHistory();
                    preDisplayView.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    clearInputView.setVisibility(View.GONE);
                } else {
                    clearInputView.setVisibility(View.VISIBLE);
                    if (GSUtil.isSearchKeyResultEnabled(mContext)) {
                        preDisplayView.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.GONE);
                        keyResultRootLayout.setVisibility(View.VISIBLE);
                        keyResultBottomLayout.setVisibility(View.VISIBLE);
                        TextView textViewCheck = keyResultBottomLayout.findViewById(R.id.search_key_result_top_result_title);
                        if (textViewCheck != null) {
                            // The bottom row's "look more" label is rebuilt on every edit, with
                            // the current text wrapped in a font tag and inserted into the string
                            // resource's format slot.
                            textViewCheck.setText(
                                    Html.fromHtml(String.format(mContext.getString(R.string.search_key_result_look_more), "<font>" + s.toString() + "</font>"))
                            );
                        }
                        // Only text that differs from the last request goes to the presenter, so
                        // typing "ab" then "abc" sends two requests while re-setting "abc" sends
                        // none.
                        if (mPresenter != null && !TextUtils.equals(inputKeyword, s.toString())) {
                            inputKeyword = s.toString();
                            ((SearchContract.Presenter) mPresenter).searchKeyResult(s.toString());
                        }
                    }
                }
            }
        });

        finder.findViewByNameAndSetTag(rootView, "clear_history", 2).setOnClickListener(this);
        clearInputView = finder.findViewByNameAndSetTag(rootView, "clear_input", 3);
        clearInputView.setOnClickListener(this);
        addLayout = (LinearLayout)finder.findViewByName("add_layout", rootView);
        preDisplayView = (NestedScrollView)rootView.findViewById(R.id.search_pre_display);
        resultLayout = (RelativeLayout)finder.findViewByName("result_layout", rootView);
        preDisplayView.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        historyTagLayout = (HistoryTagLayoutView)finder.findViewByName("history", rootView);
        hotRecommendTagLayout = rootView.findViewById(R.id.hot_recommend_tag_view);
        recommendTagLayout = (HistoryTagLayoutView)finder.findViewByName("recommend", rootView);
        hotListView = (RecyclerView) finder.findViewByName("recycler_hot_list", rootView);
        if (GSUtil.isHotListEnabled(mContext)) {
            hotListView.setVisibility(View.VISIBLE);
            recommendTagLayout.setVisibility(View.GONE);
        } else {
            hotListView.setVisibility(View.GONE);
            recommendTagLayout.setVisibility(View.VISIBLE);
        }
        if (GSUtil.isSearchKeyResultEnabled(mContext)) {
            // The bottom row of the suggestion panel searches for the full typed text rather than
            // a single suggestion.
            keyResultBottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    if (!TextUtils.isEmpty(inputKeyword)) {
                        LogUtil2.debug(TAG, "keyWordInput:" + inputKeyword);
                        // Setting the text first runs the watcher, which shows the suggestion
                        // panel; doSearch afterwards hides it again.
                        searchInput.setText(inputKeyword);
                        // currentKeyword is set only on the non-blocked path, so a later
                        // searchByInput with the same text still reaches the check.
                        if (((SearchContract.Presenter) mPresenter).isBlackApp(inputKeyword)) {
                            new CustomDialog(mContext)
                                    .setContent(ResourceUtil2.getString(mContext, "black_app_tip"))
                                    .setNegativeText(ResourceUtil2.getString(mContext, "cancel"))
                                    .setPositiveButton(ResourceUtil2.getString(mContext, "ascent_to_start_page"), new CustomDialog.ButtonClickListener() {
                                        @Override
                                        public void onButtonClick(View view) {
                                            // The dialog's positive button opens the main screen
                                            // with a bundle under "notifi_action" carrying the
                                            // jump action from MainPageConfig and the speed-up
                                            // marker.
                                            Intent intent = new Intent(mContext, MainActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("action_jump", MainPageConfig.getActionJump());
                                            bundle.putString("action.speed.up.line", "action.speed.up.line");
                                            intent.putExtra("notifi_action", bundle);
                                            mContext.startActivity(intent);
                                        }
                                    }).show();
                        } else {
                            currentKeyword = inputKeyword;
                            doSearch();
                            // Event 127000 is reported only when this button actually leads to a
                            // search, not when the dialog is shown.
                            BiUploadHelper.getInstance().report(mContext, 127000, "\u70b9\u51fb\u641c\u7d22\u5b57\u6bb5\u8fd4\u56de\u7ed3\u679c\u5217\u8868\u66f4\u591a\u6309\u94ae");
                        }
                    }
                }
            });
        }
        View llSearchBar = finder.findViewByName("ll_search_bar", rootView);
        // The search bar is recoloured only when theming is on and the layout has that bar.
        if (ThemeColors.isEnabled(mContext) && llSearchBar != null) {
            llSearchBar.setBackgroundColor(ThemeColors.backgroundColor);
        }
    }

    /**
     * Returns false when the field is empty or holds the keyword already searched, so repeated
     * taps on the same text do nothing; otherwise it returns true, whether the dialog or the
     * search followed.
     */
    public boolean searchByInput() {
        String keyWord = searchInput.getText().toString();
        if (TextUtils.isEmpty(keyWord) || TextUtils.equals(keyWord, currentKeyword)) {
            return false;
        }
        hideKeyboard();
        // A keyword the presenter flags gets the dialog instead of a search, and currentKeyword
        // stays unchanged.
        if (((SearchContract.Presenter) mPresenter).isBlackApp(keyWord)) {
            new CustomDialog(mContext)
                    .setContent(ResourceUtil2.getString(mContext, "black_app_tip"))
                    .setNegativeText(ResourceUtil2.getString(mContext, "cancel"))
                    .setPositiveButton(ResourceUtil2.getString(mContext, "ascent_to_start_page"), new CustomDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View view) {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("action_jump", MainPageConfig.getActionJump());
                            bundle.putString("action.speed.up.line", "action.speed.up.line");
                            intent.putExtra("notifi_action", bundle);
                            mContext.startActivity(intent);
                        }
                    }).show();
        } else {
            currentKeyword = keyWord;
            doSearch();
        }
        return true;
    }

    public SearchActivityPresenter createPresenter() {
        // The activity is passed twice, once as the view callback and once for its other role in
        // the presenter's constructor.
        return new SearchActivityPresenter(this, this);
    }

    @Override
    protected void initAfterPresenter() {
        // The "keyWord" extra lets a caller open the screen with a search already run, but only
        // when keyword search is enabled.
        String keyWordIn = getIntentKeyWord();
        boolean isTextEmpty = StringUtils.isEmpty(keyWordIn);
        if (GSUtil.isKeywordSearchEnabled(mContext)) {
            applyKeyWord(keyWordIn);
        }
        // Keyboard rule, checked case by case: feature off always shows it; feature on shows it
        // only when the intent carried a keyword.
        animateIn(!GSUtil.isKeywordSearchEnabled(mContext) || !isTextEmpty);
        ((SearchContract.Presenter) mPresenter).loadHistory();
        ((SearchContract.Presenter) mPresenter).loadRecommend();
        // Hot words load only behind their own switch, and showHotWords fills the hot list from
        // the result.
        if (GSUtil.isHotWordsEnabled(mContext)) {
            ((SearchContract.Presenter) mPresenter).loadHotWords();
        }
    }

    @Override
    public void singleClick(View v) {
        // Dispatches on the integer tag set in initId; a view without a numeric tag would fail in
        // the parse.
        int i = Integer.valueOf(v.getTag().toString());
        switch (i) {
            case 0:
                hideKeyboard();
                // Exit is delayed 100 ms after hiding the keyboard, and the animation then runs
                // from the handler.
                Message msg = handler.obtainMessage(ACTION_EXIT);
                handler.sendMessageDelayed(msg, 100L);
                break;
            case 1:
                Editable editable = searchInput.getText();
                if (editable != null && TextUtils.isEmpty(editable.toString())) {
                    // Resetting the field only when it is already empty passes through the
                    // watcher's empty branch again, which reloads history and shows the pre-search
                    // view.
                    searchInput.setText("");
                }
                break;
            case 2:
                ((SearchContract.Presenter) mPresenter).clearHistory();
                break;
            case 3:
                searchInput.setText("");
                // Hides the suggestion panel directly as well as through the watcher's empty
                // branch.
                if (GSUtil.isSearchKeyResultEnabled(mContext)) {
                    keyResultRootLayout.setVisibility(View.GONE);
                }
                break;
            case 4:
                searchByInput();
                break;
            default:
                break;
        }
    }

    /**
     * Message codes for the handler below; ANIMATION_DURATION is the fade-in length in
     * milliseconds and also the keyboard delay.
     */
    private static final int ACTION_ANIMATION_IN = 0;

    private static final int ACTION_EXIT = 1;

    private static final int ANIMATION_DURATION = 800;

    /**
     * Runs on the thread that created the activity; both message kinds are queued with delays, and
     * onPause drops any that have not run yet.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_ANIMATION_IN:
                    // Focus is taken only once the fade-in has finished, then the soft keyboard is
                    // asked to show for the field.
                    searchInput.setFocusable(true);
                    searchInput.setFocusableInTouchMode(true);
                    searchInput.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(searchInput, 0);
                    break;
                case ACTION_EXIT:
                    exitWithAnimation();
                    break;
                default:
                    break;
            }
        }
    };

    // Times of the last two back presses, used to ignore presses less than 300 ms apart.
    private long[] clickTimes = new long[2];

    @Override
    public void onBackPressed() {
        // Shifts the window: slot 0 gets the previous press and slot 1 this one. Slots start at 0,
        // so the first press always passes; a second press 200 ms later gives 200 < 300 and is
        // ignored.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        hideKeyboard();
        // Back does not call the base implementation; it fades out through the same delayed
        // ACTION_EXIT as the back button.
        Message msg = handler.obtainMessage(ACTION_EXIT);
        handler.sendMessageDelayed(msg, 100L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Home key is consumed after hiding the keyboard; every other key goes to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            hideKeyboard();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Searches for currentKeyword, which callers must set first. Offline, it records user action
     * 23 and shows a toast without changing the layout; online, it shows the results and hides the
     * other panels.
     */
    public void doSearch() {
        if (!NetworkStateUtils.isNetworkAvailable(appContext)) {
            StatisticsGS.getInstance().uploadUserAction(mContext, 23);
            Toast.makeText(appContext, ResourceUtil2.getString(appContext, "net_unusable"), Toast.LENGTH_SHORT).show();
        } else {
            resultLayout.setVisibility(View.VISIBLE);
            preDisplayView.setVisibility(View.GONE);
            if (GSUtil.isSearchKeyResultEnabled(mContext)) {
                keyResultRootLayout.setVisibility(View.GONE);
            }
            ((SearchContract.Presenter) mPresenter).loadSearchResult(currentKeyword);
            if (searchListFragment == null) {
                // The first city parsed from the saved city config seeds the new fragment; an
                // empty or missing list passes null.
                SharedPrefsHelper sp = SharedPrefsHelper.get(mContext, "sp_city_config");
                String cityStr = sp.getString("sp_city_config", "");
                List<CityBean> cityList = JsonUtil.parseCityBeans(cityStr, true);
                searchListFragment = SearchResultFragment.newInstance(
                        currentKeyword,
                        ListUtil.isEmpty(cityList) ? null : cityList.get(0),
                        0, 0, "\u624b\u52a8\u641c\u7d22");
                // After onSaveInstanceState the fragment is created but not committed, since a
                // commit then is not allowed by the fragment manager.
                if (!isStateSaved) {
                    FragmentManager manager = getSupportFragmentManager();
                    manager.beginTransaction().replace(ResourceUtil2.getId(mContext, "fl_search_content"), searchListFragment).commit();
                }
            } else {
                searchListFragment.setKeyword(currentKeyword);
                // With filter reset enabled, the fragment's tag and special-content filters are
                // cleared before reloading, so a new keyword starts unfiltered.
                if (GSUtil.isResetSearchFilterEnabled(mContext)) {
                    searchListFragment.setTag((CC1Tag) null);
                    searchListFragment.setSpecialContent((SpecialContentBean) null);
                }
                searchListFragment.reloadData();
            }
        }
    }

    private void animateIn(boolean showKeyboard) {
        // Fades the whole search layout in from 0 to 1 and keeps the final alpha, since fill-after
        // is set.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(true);
        searchRootLayout.startAnimation(animation);
        if (showKeyboard) {
            Message msg = handler.obtainMessage();
            msg.what = ACTION_ANIMATION_IN;
            // Sent with the same delay as the fade, so focus and keyboard arrive as the fade ends.
            handler.sendMessageDelayed(msg, ANIMATION_DURATION);
        }
    }

    private void exitWithAnimation() {
        // Fades out over 300 ms and keeps the layout invisible until finish runs in the end
        // callback.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
                int out = ResourceUtil2.getAnim(appContext, "slide_right_out");
                int in = ResourceUtil2.getAnim(appContext, "alpha_in");
                // The transition is overridden right after finish so the screen slides out to the
                // right while the next one fades in.
                overridePendingTransition(in, out);
            }
        });
        searchRootLayout.startAnimation(animation);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so it works whatever view currently holds focus.
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Drops any pending keyboard or exit message, so an exit queued less than 100 ms
            // before pausing never runs.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read by doSearch to skip the fragment commit; onStart clears it again.
        isStateSaved = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ((SearchContract.Presenter) mPresenter).release();
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public void showTagLists(List<TagItem> history, List<TagItem> recommend) {
        // Adapters are built on the first non-empty list and later reused by swapping items and
        // repopulating the layout.
        if (history.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            if (historyAdapter == null) {
                historyAdapter = new TagAdapter<>(history);
                historyTagLayout.setTagAdapter(historyAdapter);
                historyTagLayout.setOnTagClickListener(this);
            } else {
                historyAdapter.setItems(history);
                historyTagLayout.populateTags();
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }

        if (recommend.size() > 0) {
            // In hot-list mode initId already hid the recommend tags, so the section's visibility
            // is toggled here only when the hot list is off.
            if (!GSUtil.isHotListEnabled(mContext)) {
                recommendLayout.setVisibility(View.VISIBLE);
            }
            if (recommendAdapter == null) {
                recommendAdapter = new TagAdapter<>(recommend);
                recommendTagLayout.setTagAdapter(recommendAdapter);
                recommendTagLayout.setOnTagClickListener(this);
            } else {
                recommendAdapter.setItems(recommend);
                recommendTagLayout.populateTags();
            }
        } else {
            if (!GSUtil.isHotListEnabled(mContext)) {
                recommendLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showHotWords(final List<HotLabel> list) {
        // An empty result returns before touching the UI, leaving any earlier hot words in place.
        if (ListUtil.isEmpty(list)) {
            return;
        }
        // Posted to the UI thread, so the presenter may call this from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hotAdapter == null) {
                    hotAdapter = new SearchHotAdapter(mContext, list);
                    hotAdapter.setOnItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(View view, Object o, int position) {
                            // Each hot word both shows its name in a toast and, if the name is not
                            // blank, searches for it.
                            if (o != null && o instanceof HotLabel) {
                                HotLabel hotWord = (HotLabel) o;
                                Toast.makeText(mContext, hotWord.name, Toast.LENGTH_SHORT).show();
                                if (!TextUtils.isEmpty(hotWord.name) && !TextUtils.isEmpty(hotWord.name.trim())) {
                                    currentKeyword = hotWord.name;
                                    searchInput.setText(currentKeyword);
                                    hideKeyboard();
                                    doSearch();
                                }
                            }
                        }
                    });
                    // Two columns with vertical scrolling turned off, so the list lays out all
                    // rows and scrolls with the surrounding scroll view.
                    GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    hotListView.setLayoutManager(layoutManager);
                    hotListView.setAdapter(hotAdapter);
                } else {
                    hotAdapter.setData(list);
                }
            }
        });
    }

    @Override
    public void onTagClick(View view, TagItem item, int idx, long duration) {
        // The toast appears even for a blank title, which the next check then ignores.
        Toast.makeText(mContext, item.getTitle(), Toast.LENGTH_SHORT).show();
        String keyword = item.getTitle();
        // A title of only whitespace counts as empty, since it is checked after trim.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        currentKeyword = keyword;
        searchInput.setText(currentKeyword);
        hideKeyboard();
        doSearch();
    }

    @Override
    public void onTagClick(View view, SearchHotTag item) {
        if (item != null) {
            CC1Tag tag = new CC1Tag(item.name);
            tag.tagId = item.id;
            // A hot tag opens the category list for its id and name instead of running a text
            // search.
            CategoryListActivity.startSelf(mContext, tag.tagId, tag.tag, 2, "globalSearch");
        }
    }

    @Override
    public void showHotTags(final List<SearchHotTag> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty list hides the whole hot-tag section; a non-empty one builds or
                // refreshes the adapter.
                if (list != null && list.size() > 0) {
                    hotRecommendLayout.setVisibility(View.VISIBLE);
                    if (hotTagAdapter == null) {
                        hotTagAdapter = new TagAdapter<>(list);
                        hotRecommendTagLayout.setTagAdapter(hotTagAdapter);
                        hotRecommendTagLayout.setHotRecommendTagClickListener(SearchActivity.this);
                    } else {
                        hotTagAdapter.setItems(list);
                        hotRecommendTagLayout.refreshTags();
                    }
                } else {
                    hotRecommendLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private String getIntentKeyWord() {
        Intent intent = getIntent();
        // Returns null when the extra is absent.
        return intent.getStringExtra("keyWord");
    }

    private void applyKeyWord(String keyWord) {
        if (!TextUtils.isEmpty(keyWord)) {
            Log.d(TAG, "keyWordOut:" + keyWord);
            currentKeyword = keyWord;
            // As with other search paths, the text is set before doSearch so the suggestion panel
            // shown by the watcher is hidden again.
            searchInput.setText(keyWord);
            doSearch();
        }
    }

    /**
     * Tapping a suggestion searches for that exact key; setting the text first means the watcher's
     * panel is hidden by doSearch.
     */
    private SearchKeyResultAdapter.OnSearchKeyClickListener keyResultListener =
            new SearchKeyResultAdapter.OnSearchKeyClickListener() {
        @Override
        public void onSearchKeyClick(String key) {
            LogUtil2.debug(TAG, "mToSearchLisenner toSearch key:" + key);
            currentKeyword = key;
            searchInput.setText(key);
            doSearch();
        }
    };

    @Override
    public void showKeyResult(SearchKeyResult result) {
        LogUtil2.debug(TAG, "applySearchKeyResult searchKeyResult:" + result);
        // Responses whose key does not match the current inputKeyword are stale and ignored: after
        // typing "ab" then "abc", a late answer for "ab" is dropped.
        if (keyResultList != null && !TextUtils.isEmpty(result.mKey) && TextUtils.equals(inputKeyword, result.mKey)) {
            if (keyResultAdapter == null) {
                // The first matching response builds the adapter with "show more" off and a
                // vertical layout manager; later ones only replace the data.
                keyResultAdapter = new SearchKeyResultAdapter(mContext, result.mSearchKeyBeans);
                keyResultAdapter.setListener(keyResultListener);
                keyResultList.setLayoutManager(new WrapLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                keyResultList.setAdapter(keyResultAdapter);
                keyResultAdapter.setShowMore(false);
            } else {
                if (ListUtil.isEmpty(result.mSearchKeyBeans)) {
                    // An empty suggestion list clears the adapter instead of passing the empty
                    // list on.
                    keyResultAdapter.setData(null);
                } else {
                    keyResultAdapter.setData(result.mSearchKeyBeans);
                }
            }
        }
    }
}
