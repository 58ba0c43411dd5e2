/*
 * Shows the team-up player list for one game, with a header where the user enters an in-game ID, a
 * level and positions, plus level and position filters for the list. loadData calls refreshList,
 * which asks TeamAppConfigRepository once whether the user has already filled in team info, shows
 * or hides the header to match, resets the view model's paging and requests a page. Pages come
 * back through listObserver into showUserList. The flags hasFilledInfo, loading, hasMore and
 * dataLoaded control paging: until info is filled in, only two players are shown and scrolling
 * never loads more. Submitting needs a login, and a successful login (request 10001) refreshes the
 * list and submits automatically.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.LevelPositionBean;
import com.galtenor.kxqp.bean.TeamUserListInfoBean;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.repository.TeamAppConfigRepository;
import com.galtenor.kxqp.gs.appstore.common.HeaderAndFooterWrapper;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.discover.circle.adapter.TeamUserAdapter;
import com.galtenor.kxqp.gs.discover.circle.list.TeamGameViewModel;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.common.ScrollableLazyLoadFragment;
import com.android.app.util.resource.ViewUtils;

import java.util.HashSet;
import java.util.List;

/**
 * createView must run before any other method here, because it sets context, viewModel, the filter
 * sets and, through initViews, every view and the adapter that the other methods use.
 */
public class CircleTeamUserFragment extends ScrollableLazyLoadFragment {
    private static final String TAG = "TeamFragment";
    /**
     * Read from the "app_id" argument; loadNextPage requests nothing while this is 0 or negative.
     */
    private int appId;
    private Context context;
    private TeamGameViewModel viewModel;
    private TeamUserAdapter userAdapter;
    /**
     * Cleared only when the view model's load state reports false, and set back to true on each
     * refreshList; the scroll listener stops paging while it is false.
     */
    private boolean hasMore = true;
    private boolean loading = false;//页面首次加载时，不要重复加载
    private RecyclerView recyclerView;
    private HeaderAndFooterWrapper headerWrapper;

    private View rootView;
    private EditText gameIdEditText;
    private TextView levelTextView;
    private TextView positionTextView;
    /**
     * The single level picked in the header; submitting stays disabled while this is null, which
     * is why submitGameInfo can read its value directly.
     */
    private LevelPositionBean selectedLevel;
    /**
     * Position ids picked in the header; their set string becomes the positions sent by
     * submitGameInfo.
     */
    private HashSet<Integer> selectedPositionIds;
    private TextView submitTextView;

    /**
     * Guards against a second submit while a setTeamInfo request is in flight; it is cleared on
     * the main thread after success or failure.
     */
    private boolean submitting = false;
    /**
     * False until the has-filled-info check has answered once; onActivityResult sets it to false
     * again so the check runs again after a login.
     */
    private boolean dataLoaded = false;
    /**
     * When false, showUserList caps the list at two players and the scroll listener does no
     * paging.
     */
    private boolean hasFilledInfo = false;
    /**
     * Set once either header picker is opened; only after that does updateSubmitState colour the
     * ID text red or black.
     */
    private boolean editing = false;
    private View inputLayout;
    private View dividerView;
    private TextView titleTextView;
    private String packageName;

    private RelativeLayout levelFilterLayout, positionFilterLayout;
    private TextView filterLevelTextView, filterPositionTextView;
    private TextView searchButton;

    /**
     * Ids picked in the list filters; a set holding only -1 means no filter (see the search button
     * branch).
     */
    private HashSet<Integer> levelFilterIds, positionFilterIds;
    /**
     * Filter strings passed to TeamGameViewModel.loadUsers; they start as the string of an empty
     * HashSet and are only updated when search is tapped.
     */
    private String levelFilterKey, positionFilterKey;

    // 登录返回后，自动提交游戏信息
    boolean pendingRefresh = false;

    /**
     * Refreshes only when the network is available; with no network nothing is requested and the
     * list stays as it was.
     */
    @Override
    protected boolean loadData() {
        if (NetworkStateUtils.isNetworkAvailable(getActivity())) {
            refreshList();
        }
        return false;
    }

    /**
     * Shows the progress view and the adapter's loading row, which showUserList hides again. On
     * the first call, or after a login, it runs the has-filled-info check on the IO pool before
     * paging; later calls page straight away using the stored hasFilledInfo. Either way it resets
     * the view model's page, loads page one and reports a page-open event tagged with whether info
     * is filled.
     */
    private void refreshList() {
        GSBaseActivity gsBaseActivity = (GSBaseActivity) context;
        gsBaseActivity.showProgress("刷新中");
        userAdapter.showLoading();
        // The two branches do the same paging and reporting; the first only adds the server check
        // and the header toggle before them.
        if (!dataLoaded) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    TeamAppConfigRepository.getInstance(context).requestHasSetTeamUser(appId, new TeamAppConfigRepository.HasTeamUserCallback() {
                        @Override
                        public void onResult(boolean hasFilled) {
                            dataLoaded = true;
                            hasFilledInfo = hasFilled;
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This auto-submit after login runs only when the server says
                                    // no info exists yet and the header inputs still make the
                                    // submit button enabled; pendingRefresh is cleared either way
                                    // so the submit happens at most once.
                                    if (!hasFilledInfo && pendingRefresh && submitTextView.isEnabled()) {
                                        submitGameInfo();
                                    }
                                    pendingRefresh = false;
                                    toggleHeader(!hasFilledInfo);
                                }
                            });
                            hasMore = true;
                            userAdapter.setNoMore(hasFilledInfo);
                            viewModel.resetPage();
                            loadNextPage();
                            BiEventPageOpen bean = new BiEventPageOpen();
                            bean.game_packagename = packageName;
                            bean.current_page = "讨论区";
                            bean.expose_banner_area = hasFilledInfo ? "组队-已填写游戏信息页" : "组队-未填写游戏信息页";
                            if (!TextUtils.isEmpty(packageName)) {
                                GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(packageName);
                                if (app != null) {
                                    bean.set__items("game", app.appPackageName);
                                }
                            }
                            BiUploadHelper.getInstance().report(bean);
                        }
                    });
                }
            });
        } else {
            // Reached when dataLoaded is already true, for example after a successful submit or a
            // search, so hasFilledInfo is reused without asking the server.
            hasMore = true;
            userAdapter.setNoMore(hasFilledInfo);
            viewModel.resetPage();
            loadNextPage();
            BiEventPageOpen bean = new BiEventPageOpen();
            bean.game_packagename = packageName;
            bean.current_page = "讨论区";
            bean.expose_banner_area = hasFilledInfo ? "组队-已填写游戏信息页" : "组队-未填写游戏信息页";
            if (!TextUtils.isEmpty(packageName)) {
                GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(packageName);
                if (app != null) {
                    bean.set__items("game", app.appPackageName);
                }
            }
            BiUploadHelper.getInstance().report(bean);
        }
        // Adds FLAG_DIM_BEHIND to the host activity's window each time the list refreshes.
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Must run before initViews, because the header title and the adapter are built from appId.
     */
    protected void readArguments() {
        Bundle params = getArguments();
        appId = params.getInt("app_id");
        packageName = CommentApi.getPackageName(appId);
    }

    /**
     * Loads the next page when scrolling stops with the last player row visible. Paging is skipped
     * while a load is running, when the view model reported no more pages, or while the user has
     * not filled in info.
     */
    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (loading || !hasMore) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!hasFilledInfo) {
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    //判断是否滑到最后一个item，滑到则进行刷新
                    int lastPosition = layoutManager.findLastVisibleItemPosition() - 1;
                    if (userAdapter.getItemCount() - 1 == lastPosition) {
                        loadMoreData();
                        // Set after the call so that loadNextPage's own !loading check does not
                        // block this request; showUserList clears it when the page arrives.
                        loading = true;
                    }
                }
            }
        });
    }

    /**
     * Callbacks from the adapter rows, used to scroll back to the top and to report analytics.
     */
    private TeamUserAdapter.TeamUserListener adapterListener = new TeamUserAdapter.TeamUserListener() {
        @Override
        public void onShowAll() {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }

            StatisticsManager2.getInstance().track(context, packageName, 170000, 31, "游戏讨论区相关-点击“底部”按钮");
            BiEventClick biEventClick = new BiEventClick();
            biEventClick.current_page = mPageDes.firstPage;
            biEventClick.page_type = "主页";
            biEventClick.expose_banner_area = mPageDes.secondArea;
            biEventClick.button_name = "底部提示按钮";
            biEventClick.game_packagename = packageName;
            BiUploadHelper.getInstance().report(biEventClick);
        }

        @Override
        public void onIdCopied() {
            BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
            biEventDialogShow.current_page = mPageDes.firstPage;
            biEventDialogShow.dialog_name = "复制昵称弹窗";
            biEventDialogShow.game_packagename = packageName;

            BiEventClick biEventClick = new BiEventClick();
            biEventClick.current_page = mPageDes.firstPage;
            biEventClick.page_type = "弹框页";
            biEventClick.button_name = "复制游戏昵称";
            biEventClick.game_packagename = packageName;

            // The tracking ids 33 and 34 tell apart copies made by users who have filled in their
            // info from copies made by users who have not.
            if (hasFilledInfo) {
                StatisticsManager2.getInstance().track(context, packageName, 170000, 33, "游戏讨论区相关-“复制成功”弹窗(玩家列表页，已填写自己信息)");
                biEventDialogShow.expose_banner_area = "组队-已填写游戏信息页";
                BiUploadHelper.getInstance().report(biEventDialogShow);
                biEventClick.expose_banner_area = "组队-已填写游戏信息页";
                BiUploadHelper.getInstance().report(biEventClick);
            } else {
                StatisticsManager2.getInstance().track(context, packageName, 170000, 34, "游戏讨论区相关-“复制成功”弹窗(玩家列表页，未填写自己信息)");
                biEventDialogShow.expose_banner_area = "组队-未填写游戏信息页";
                BiUploadHelper.getInstance().report(biEventDialogShow);
                BiUploadHelper.getInstance().report(biEventClick);
            }
            BiSendContentEvent biSendContentEvent = new BiSendContentEvent();
            biSendContentEvent.content_type = "复制游戏昵称";
            biSendContentEvent.game_packagename = packageName;
            BiUploadHelper.getInstance().report(biSendContentEvent);
        }
    };


    /**
     * Initial pages and later pages both go through the same listObserver, and each replaces the
     * adapter's list; both are detached again in onInvisible, so the list is not updated while the
     * tab is hidden.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        viewModel.getUsers().observe(this, listObserver);
        viewModel.getMoreUsers().observe(this, listObserver);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        viewModel.getUsers().removeObserver(listObserver);
        viewModel.getMoreUsers().removeObserver(listObserver);
    }

    /**
     * Shows the "net_unusable" toast instead of paging when there is no network; the caller still
     * sets loading to true in that case.
     */
    private void loadMoreData() {
        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
        } else {
            loadNextPage();
        }
    }

    /**
     * Passes the current filter keys, so a search only takes effect through refreshList after the
     * keys have been rebuilt.
     */
    protected void loadNextPage() {
        if (appId > 0 && !loading) {
            viewModel.loadUsers(appId, levelFilterKey, positionFilterKey);
        }
    }

    /**
     * Handles the header's level picker, position picker and submit button. Every branch reports a
     * click event with the common fields filled in here; each picker reports once when opened and
     * once more from its callback when confirmed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            int id = v.getId();
            BiEventClick biEventClick = new BiEventClick();
            biEventClick.current_page = mPageDes.firstPage;
            biEventClick.page_type = "主页";
            biEventClick.expose_banner_area = mPageDes.secondArea;
            biEventClick.game_packagename = packageName;

            // Opening either picker hides the keyboard, sets editing and re-checks the ID, so an
            // invalid ID turns red from this point on.
            if (id == R.id.game_level_tv) {
                hideKeyboard(gameIdEditText.getWindowToken());
                editing = true;
                updateSubmitState(gameIdEditText.getText().toString());

                // The single-select picker is seeded with the current selectedLevel; its callback
                // stores the new level, which can enable the submit button.
                ConfigSingleSelectPopupWindow.showSingleSelect(v, context, appId, true, selectedLevel, new ConfigSingleSelectPopupWindow.SingleSelectCallback() {
                    @Override
                    public void itemSelect(LevelPositionBean levelPositionBean) {
                        selectedLevel = levelPositionBean;
                        refreshLevelDisplay();

                        biEventClick.button_name = "段位（确定）";
                        BiUploadHelper.getInstance().report(biEventClick);
                    }
                });
                biEventClick.button_name = "段位";
                BiUploadHelper.getInstance().report(biEventClick);
            } else if (id == R.id.game_position_tv) {
                hideKeyboard(gameIdEditText.getWindowToken());
                editing = true;
                updateSubmitState(gameIdEditText.getText().toString());

                // The position callback replaces the contents of selectedPositionIds with the
                // picked ids; when the picker returns no key text, the label falls back to the
                // default position text.
                ConfigMultiSelectPopupWindow.showMultiSelect(v, context, appId, false, new ConfigMultiSelectPopupWindow.MultiSelectCallback() {
                    @Override
                    public void itemSelect(HashSet<Integer> integers, String positionKeys) {
                        refreshLevelDisplay();

                        selectedPositionIds.clear();
                        selectedPositionIds.addAll(integers);
                        if (!TextUtils.isEmpty(positionKeys)) {
                            positionTextView.setText(positionKeys);
                        } else {
                            positionTextView.setText(context.getString(R.string.filter_position));
                        }

                        biEventClick.button_name = "位置（确定）";
                        BiUploadHelper.getInstance().report(biEventClick);
                    }
                }, selectedPositionIds, false);
                biEventClick.button_name = "位置";
                BiUploadHelper.getInstance().report(biEventClick);
            } else if (id == R.id.game_info_submit_tv) {
                submitGameInfo();

                biEventClick.button_name = "提交游戏信息";
                BiUploadHelper.getInstance().report(biEventClick);
            }
        }
    };

    /**
     * Only afterTextChanged is used: each edit of the game ID re-checks whether submitting is
     * allowed.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState(s.toString());
        }
    };

    /**
     * Builds the header (title, ID, level and position inputs, submit button and the filter row)
     * and puts it in front of the TeamUserAdapter through HeaderAndFooterWrapper, so the header
     * scrolls with the list.
     */
    private void initViews(View rootView) {
        // The header is inflated without a parent, so RecyclerView layout params are set on it
        // below before it is added.
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_co_game_header, null);
        titleTextView = headerView.findViewById(R.id.co_game_title_tv);
        String gameName = CommentApi.getGameName(appId);
        titleTextView.setText(String.format(context.getString(R.string.co_game_title), gameName));
        inputLayout = headerView.findViewById(R.id.input_cl);
        dividerView = headerView.findViewById(R.id.middle_divider_view);
        gameIdEditText = headerView.findViewById(R.id.game_id_etv);
        levelTextView = headerView.findViewById(R.id.game_level_tv);
        positionTextView = headerView.findViewById(R.id.game_position_tv);
        levelTextView.setOnClickListener(clickListener);
        positionTextView.setOnClickListener(clickListener);
        selectedPositionIds = new HashSet<>();
        submitTextView = headerView.findViewById(R.id.game_info_submit_tv);
        // The submit button starts disabled; updateSubmitState enables it only when the ID is
        // valid and a level is picked.
        submitTextView.setEnabled(false);
        submitTextView.setOnClickListener(clickListener);
        gameIdEditText.addTextChangedListener(searchTextWatcher);
        gameIdEditText.setImeOptions(EditorInfo.IME_NULL);

        levelFilterLayout = headerView.findViewById(R.id.level_filter_rl);
        positionFilterLayout = headerView.findViewById(R.id.position_filter_rl);
        filterLevelTextView = headerView.findViewById(R.id.filter_level_tv);
        filterPositionTextView = headerView.findViewById(R.id.filter_position_tv);
        searchButton = headerView.findViewById(R.id.search_btn);
        levelFilterLayout.setOnClickListener(filterClickListener);
        positionFilterLayout.setOnClickListener(filterClickListener);
        searchButton.setOnClickListener(filterClickListener);

        // The list view is looked up by the resource name "listView" in the fragment layout.
        recyclerView = (RecyclerView) ViewUtils.findView("listView", rootView);
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        userAdapter = new TeamUserAdapter(context, appId);
        userAdapter.setListener(adapterListener);
        headerWrapper = new HeaderAndFooterWrapper(userAdapter);
        headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        headerWrapper.addHeaderView(headerView);

        recyclerView.setAdapter(headerWrapper);
    }

    /**
     * Handles the filter row. Both pickers only update the filter id sets and their labels; the
     * list is not reloaded until the search button turns the sets into filter keys and calls
     * refreshList.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            int viewId = v.getId();
            if (viewId == R.id.level_filter_rl) {
                // The trailing true argument differs from the header's position picker, which
                // passes false; the current filter sets are passed so earlier picks are shown
                // again.
                ConfigMultiSelectPopupWindow.showMultiSelect(v, context, appId, true, new ConfigMultiSelectPopupWindow.MultiSelectCallback() {
                    @Override
                    public void itemSelect(HashSet<Integer> integers, String positionKeys) {
                        levelFilterIds.clear();
                        levelFilterIds.addAll(integers);

                        updateFilterText(true, positionKeys);
                    }
                }, levelFilterIds, true);
            } else if (viewId == R.id.position_filter_rl) {
                ConfigMultiSelectPopupWindow.showMultiSelect(v, context, appId, false, new ConfigMultiSelectPopupWindow.MultiSelectCallback() {
                    @Override
                    public void itemSelect(HashSet<Integer> integers, String positionKeys) {
                        positionFilterIds.clear();
                        positionFilterIds.addAll(integers);

                        updateFilterText(false, positionKeys);
                    }
                }, positionFilterIds, true);
            } else if (viewId == R.id.search_btn) {
                // A set holding only -1 becomes an empty key, meaning no filter; any other set
                // becomes its HashSet string, for example {3, 5} gives "[3, 5]" in the set's
                // iteration order, and an empty set gives "[]".
                if (levelFilterIds != null && levelFilterIds.size() == 1 && levelFilterIds.contains(-1))
                    levelFilterKey = "";
                else if (levelFilterIds != null)
                    levelFilterKey = levelFilterIds.toString();

                if (positionFilterIds != null && positionFilterIds.size() == 1 && positionFilterIds.contains(-1))
                    positionFilterKey = "";
                else if (positionFilterIds != null)
                    positionFilterKey = positionFilterIds.toString();

                refreshList();

                StatisticsManager2.getInstance().track(context, packageName, 170000, 32, "游戏讨论区相关-点击“搜索”按钮");
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = mPageDes.firstPage;
                biEventClick.page_type = "主页";
                biEventClick.expose_banner_area = mPageDes.secondArea;
                biEventClick.button_name = "搜索";
                biEventClick.game_packagename = packageName;
                BiUploadHelper.getInstance().report(biEventClick);
            }
        }
    };

    /**
     * Shows the picked key text, or the default level or position label when the picker returned
     * empty text.
     */
    private void updateFilterText(boolean level, String key) {
        if (level) {
            filterLevelTextView.setText(TextUtils.isEmpty(key) ? context.getString(R.string.game_level) : key);
        } else {
            filterPositionTextView.setText(TextUtils.isEmpty(key) ? context.getString(R.string.filter_position) : key);
        }
    }

    /**
     * Only a successful result for request 10001, the login started in submitGameInfo, is handled.
     * Clearing dataLoaded makes refreshList ask the server again whether info exists for the newly
     * logged-in user.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == 10001) {
                // 登录成功后重新加载，并自动提交游戏信息
                pendingRefresh = true;
                dataLoaded = false;
                refreshList();
            }
        }
    }

    /**
     * Sends the game ID, the position set string and the level value to setTeamInfo on the IO
     * pool. On success it hides the header, marks the info as filled and refreshes, which removes
     * the two-player cap and allows paging; on failure it shows the server message.
     */
    private void submitGameInfo() {
        if (!UserInfoHelper.getInstance().isLoggedIn(context)) {
            //没登录 不能操作
            Bundle params = new Bundle();
            params.putString("appInfo", "info");
            RouterServices.accountRouter.invokeLoginWithBundle(this, 10001, params);
            return;
        }

        // Placed after the login check, so a logged-out tap always opens login even while a submit
        // is pending.
        if (submitting) return;

        // The inputs are read on the calling thread, before the background work starts, so edits
        // made after tapping do not change what is sent.
        String gameId = gameIdEditText.getText().toString();
        int levelId = selectedLevel.value;
        String positionIds = selectedPositionIds.toString();
        final int appId = this.appId;
        submitting = true;
        hideKeyboard(gameIdEditText.getWindowToken());
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                //打点
                StatisticsManager2.getInstance().track(context, packageName, 170000, 29, "游戏讨论区相关-点击游戏信息提交");
                TeamAppConfigRepository.getInstance(context).setTeamInfo(appId, gameId, positionIds, levelId, new TeamAppConfigRepository.SetTeamInfoCallback() {
                    @Override
                    public void onSuccess() {
                        //打点
                        String rankValue = selectedLevel != null ? selectedLevel.name : null;
                        StatisticsManager2.getInstance().track(context, packageName, 170000, 30, "游戏讨论区相关-提交我的信息成功");
                        BiSendContentEvent biSendContentEvent = new BiSendContentEvent();
                        biSendContentEvent.content_type = "填写游戏信息";
                        biSendContentEvent.game_packagename = packageName;
                        biSendContentEvent.post_source = "讨论区";
                        biSendContentEvent.game_rank = rankValue;
                        BiUploadHelper.getInstance().report(biSendContentEvent);
                        // UI state is changed only inside a main-thread runnable; the analytics
                        // report above runs on whatever thread delivered the callback.
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                submitting = false;
                                Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                                toggleHeader(false);
                                hasFilledInfo = true;
                                //重新刷新列表
                                refreshList();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                submitting = false;
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows or hides the input area, divider and title together; the filter row is not affected.
     */
    private void toggleHeader(boolean shouldShow) {
        inputLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        titleTextView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the level name only when it is non-empty, then re-checks the submit state because a
     * new level can enable the button.
     */
    private void refreshLevelDisplay() {
        if (selectedLevel != null && !TextUtils.isEmpty(selectedLevel.name)) {
            levelTextView.setText(selectedLevel.name);
        }
        updateSubmitState(gameIdEditText.getText().toString());
    }

    /**
     * Enabling needs both a valid ID and a picked level; the text colour only changes once editing
     * is set.
     */
    private void updateSubmitState(String gameId) {
        boolean valid = isValidGameId(gameId);
        if (editing) {
            gameIdEditText.setTextColor(context.getResources().getColor(valid
                    ? R.color.app_title_black
                    : R.color.recomm_red_bg));
        }
        submitTextView.setEnabled(valid && selectedLevel != null);
    }

    /**
     * The ID is valid only when it has a '#' with at least one character before and after the
     * first '#'. For example, "abc#12" has index 3, which is greater than 0 and less than 5, so it
     * is valid; "#12" has index 0 and "abc#" has index 3, which equals length - 1, so both fail.
     */
    private boolean isValidGameId(String gameId) {
        if (TextUtils.isEmpty(gameId) || !gameId.contains("#")) {
            return false;
        } else {
            int index = gameId.indexOf("#");
            return index > 0 && index < gameId.length() - 1;
        }
    }

    /**
     * A null token, as when the field is not attached to a window, skips hiding the keyboard.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private Observer<List<TeamUserListInfoBean>> listObserver = new Observer<List<TeamUserListInfoBean>>() {
        @Override
        public void onChanged(@Nullable List<TeamUserListInfoBean> list) {
            handleList(list);
        }

        public void handleList(List<TeamUserListInfoBean> list) {
            showUserList(list);
        }
    };

    /**
     * Null or empty results clear the adapter. Otherwise users who have not filled in their info
     * see at most the first two players, for example 5 results become 2, while users who have see
     * every row. It then redraws through the wrapper, clears loading and hides the progress view
     * started by refreshList.
     */
    public void showUserList(List<TeamUserListInfoBean> array) {
        if (array == null || array.size() == 0) {
            userAdapter.setUsers((List<TeamUserListInfoBean>) null);
        } else {
            if (hasFilledInfo || array.size() <= 2) {
                userAdapter.setUsers(AppRepository.toUserList(array));
            } else {
                userAdapter.setUsers(AppRepository.toUserList(array).subList(0, 2));
            }
        }

        // Notifies the wrapper rather than userAdapter, because the wrapper is the adapter
        // attached to the RecyclerView.
        headerWrapper.notifyDataSetChanged();
        loading = false;
        GSBaseActivity gsBaseActivity = (GSBaseActivity) context;
        gsBaseActivity.hideProgressView();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.circle_team_user_fragment, viewGroup, false);
        // The view model is scoped to this fragment and initialised with the repository before
        // anything loads.
        viewModel = ViewModelProviders.of(this).get(TeamGameViewModel.class);
        viewModel.init(TeamAppConfigRepository.getInstance(context), context);
        positionFilterIds = new HashSet<>();
        levelFilterIds = new HashSet<>();

        // Both keys start as the string of an empty HashSet, which is what the first load sends.
        levelFilterKey = levelFilterIds.toString();
        positionFilterKey = positionFilterIds.toString();

        readArguments();
        initViews(rootView);
        addScrollListener();
        // Only a false load state matters here: it stops paging and hides the loading row. A true
        // result changes nothing, and hasMore is set back to true only by refreshList.
        viewModel.getLoadState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean hasMoreResult) {
                handleLoadState(hasMoreResult);
            }

            public void handleLoadState(Boolean hasMoreResult) {
                Log.d(TAG, String.format("RankingRecyclerFragment/getLoadState onChanged:thread(%s) hasMore(%s)", Thread.currentThread().getName(), hasMoreResult));
                if (!hasMoreResult) {
                    hasMore = false;
                    userAdapter.hideLoading();
                }
            }
        });

        return rootView;
    }

    @Override
    public void exposure() {
        super.exposure();
    }

    /**
     * Reports the time spent on the tab, taken from the base class's browse handle, when the tab
     * stops being exposed.
     */
    @Override
    public void disExposure() {
        super.disExposure();

        BiEventBrowsePage biEventBrowsePage = new BiEventBrowsePage();
        biEventBrowsePage.current_page = "讨论区";
        biEventBrowsePage.expose_banner_area = "组队";
        biEventBrowsePage.pageview_duration = "" + DurationUtil.format(mPageBrowseHandle.elapsedTime);
        biEventBrowsePage.game_packagename = packageName;
        BiUploadHelper.getInstance().report(biEventBrowsePage);
    }
}
