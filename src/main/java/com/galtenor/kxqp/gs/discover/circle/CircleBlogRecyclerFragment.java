/*
 * Shows a swipe-refreshable, paged list of circle blog posts for one app (by app id and type) or
 * one target (by target rid), fed by GamerCircleViewModel. The view model's refresh, first-page
 * and next-page LiveData all feed one observer that stops the spinner and replaces the adapter's
 * list. A scroll listener asks for the next page once the last row is visible, gated by the
 * loading and hasMore flags. Exposure changes are passed to the adapter, and leaving the page
 * reports a browse event with the time spent.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.community.widgets.AutoHideHelper;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.bean.CircleBlogBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.discover.circle.adapter.CircleBlogListAdapter;
import com.galtenor.kxqp.gs.discover.circle.list.GamerCircleViewModel;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.common.ScrollableLazyLoadFragment;
import com.android.app.util.resource.ViewUtils;

import java.util.List;

/**
 * Implements OnClickListener only so clicks are forwarded to the analytics tracker in onClick.
 */
public class CircleBlogRecyclerFragment extends ScrollableLazyLoadFragment implements View.OnClickListener {
    protected SwipeRefreshLayout refreshLayout;
    protected CircleBlogListAdapter adapter;
    private FragmentActivity activity;
    private RecyclerView recyclerView;
    private TextView promptText;
    private TextView noDataText;
    private View tryView;
    private View rootView;
    private int appId;
    private int type;
    private int targetRid;
    /**
     * Turned false by the view model's hasMore stream and set back to true only in initData, so
     * paging resumes after a refresh.
     */
    private boolean hasMore = true; //是否有更多数据
    protected ViewTrackerRxBus trackerRxBus = new ViewTrackerRxBus();
    private GamerCircleViewModel viewModel;




    /**
     * Lazy-load hook: without a network it shows the retry view and hides the no-data text instead
     * of requesting anything.
     */
    @Override
    protected boolean loadData() {
        Log.d("CircleBlogFragment" ,String.format("CircleBlogRecyclerFragment/loadData:thread(%s)", Thread.currentThread().getName()));

        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.GONE);
            tryView.setVisibility(View.VISIBLE);
        } else {
            initData();
        }

        return false;
    }


    /**
     * The view model page is reset before loadBlogs so the request starts from the first page, and
     * the adapter and hasMore are reset so stale rows and the no-more-data state don't survive a
     * refresh.
     */
    private void initData() {
        Log.d("CircleBlogFragment" ,String.format("CircleBlogRecyclerFragment/initData:thread(%s)", Thread.currentThread().getName()));
        adapter.reset();
        hasMore = true; //重置标记
        noDataText.setVisibility(View.GONE);
        viewModel.resetPage();
        refreshLayout.setRefreshing(true);
        loadBlogs();
    }

    /**
     * Must run after initViews, because the adapter that receives the package name is created
     * there.
     */
    protected void initArguments() {
        Bundle arguments = getArguments();
        appId = arguments.getInt("app_id");
        type = arguments.getInt("type");
        targetRid = arguments.getInt("target_rid");

        adapter.setPackageName(CommentApi.getPackageName(appId));
    }

    /**
     * An app id takes precedence over a target rid; when neither is positive no request is made
     * and no list arrives to stop the spinner.
     */
    protected void loadBlogs() {
        if (appId > 0) {
            viewModel.loadBlogsByApp(appId, type);
        } else if (targetRid > 0) {
            viewModel.loadBlogsByTarget(targetRid);
        }
    }

    private void initViews(View rootView) {
        refreshLayout = ((SwipeRefreshLayout) ViewUtils.findView("ptrv_refresh", rootView));
        // Spinner colours follow the applied theme colour when there is one, else a fixed colour.
        if (ThemeColors.isThemeApplied(activity)) {
            refreshLayout.setColorSchemeColors(ThemeColors.themeColor);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }

        recyclerView = (RecyclerView) ViewUtils.findView("listView", rootView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        // Disabling change animations keeps rows from cross-fading each time a submitted list
        // rebinds them.
        itemAnimator.setSupportsChangeAnimations(false);

        tryView = ViewUtils.findView("tv_try", rootView);
        noDataText = (TextView) ViewUtils.findView("tv_no_data", rootView);
        promptText = (TextView) ViewUtils.findView("tv_prompt_text", rootView);

        adapter = new CircleBlogListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        PageDes tempDes = mPageDes.copy();
        adapter.setPageDes(tempDes);
        adapter.setViewTrackerRxBus(trackerRxBus);
        adapter.setCompositeDisposable(mCompositeDisposable);

        // The auto-hide helper is attached only when the host activity has an iv_event view; other
        // hosts skip it.
        View eventView = activity.findViewById(R.id.iv_event);
        if (eventView != null) {
            new AutoHideHelper(eventView, recyclerView).attachScrollListener(true);
        }
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void initListeners() {
        // One observer serves all three streams, so a refresh, a first page and a next page are
        // each applied the same way, as a full list.
        viewModel.getRefreshBlogs().observe(getViewLifecycleOwner(), listObserver);
        viewModel.getBlogs().observe(getViewLifecycleOwner(), listObserver);
        viewModel.getMoreBlogs().observe(getViewLifecycleOwner(), listObserver);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Ignores scroll events while a page request is outstanding or after the view
                // model has reported that there is no more data.
                if (loading) {
                    return;
                }

                if (!hasMore) {
                    return;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Fires only when the list comes to rest with the final adapter position
                    // visible, e.g. 20 items and last visible position 19; loading is set first so
                    // further idle events cannot request the same page again.
                    if (adapter.getItemCount() - 1 == lastItemPosition) {
                        loading = true;
                        loadNextPage();
                    }
                }
            }
        });

        // Without a network the pull is cancelled with a toast; otherwise it reloads from the
        // first page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                    stopRefreshing();
                } else {
                    initData();
                }
            }
        });
        // The retry view hides itself and starts the spinner only when the network is available;
        // otherwise it just shows a toast and stays visible.
        tryView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (!NetworkStateUtils.isNetworkAvailable(CircleBlogRecyclerFragment.this.getActivity())) {
                    Toast.makeText(CircleBlogRecyclerFragment.this.getActivity(), ResourceUtil2.getString(CircleBlogRecyclerFragment.this.getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                } else {
                    refreshLayout.setRefreshing(true);
                    tryView.setVisibility(View.GONE);
                    initData();
                }
            }
        });
    }

    /**
     * Public reload for callers outside the fragment; unlike the retry path it does not check the
     * network first.
     */
    public void refresh() {
        refreshLayout.setRefreshing(true);
        tryView.setVisibility(View.GONE);
        initData();
    }


    /**
     * True between a next-page request and the next list the observer delivers; also cleared when
     * the network check in loadNextPage fails.
     */
    private boolean loading = false;


    private Observer<List<CircleBlogBean>> listObserver = new Observer<List<CircleBlogBean>>() {

        @Override
        public void onChanged(@Nullable List<CircleBlogBean> list) {
            Log.d("CircleBlogFragment" ,String.format("CircleBlogRecyclerFragme/onChanged:thread(%s) mAppListObserver", Thread.currentThread().getName()));
            stopRefreshing();
            showBlogs(list);
        }
    };


    /**
     * Clears loading on the early return, since no list will arrive to clear it in showBlogs.
     */
    private void loadNextPage() {
        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
            loading = false;
            return;
        }

        loadBlogs();
    }

    /**
     * A null or empty list shows the no-data text and clears the adapter; otherwise the list goes
     * through AppRepository.prepareList before it is submitted. Either way loading is cleared so
     * scrolling can request again.
     */
    public void showBlogs(List<CircleBlogBean> appInfoList) {
        tryView.setVisibility(View.GONE);
        if (appInfoList == null || appInfoList.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
            adapter.submitList(null);

        } else {

            Log.d("CircleBlogFragment", String.format("RankingRecyclerFragment/setNewData:thread(%s) appInfoList(%s)", Thread.currentThread().getName(), appInfoList.size()));
            noDataText.setVisibility(View.GONE);
            List<CircleBlogBean> beans = AppRepository.prepareList(appInfoList);

            adapter.submitList(beans);
        }
        loading = false;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CircleBlogFragment" ,String.format("CircleBlogRecyclerFragment/createView:thread(%s)", Thread.currentThread().getName()));
        activity = getActivity();
        rootView = inflater.inflate(R.layout.circle_fragment_recycler, container, false);
        // The view model must be initialised here, before initListeners observes its streams and
        // initViews-dependent code uses it.
        viewModel = ViewModelProviders.of(this).get(GamerCircleViewModel.class);
        viewModel.init(CommentApi.getInstance(activity), activity);
        initViews(rootView);
        initListeners();
        initArguments();

        // Only a false value acts: it stops further paging and shows the no-more-data row; a true
        // value leaves hasMore unchanged.
        viewModel.getHasMore().observe(getViewLifecycleOwner(), new Observer<Boolean>() {

            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                Log.d("CircleBlogFragment", String.format("RankingRecyclerFragment/getLoadState onChanged:thread(%s) hasMore(%s)", Thread.currentThread().getName(), aBoolean));
                if (!aBoolean) {
                    hasMore = false;
                    adapter.showNoMoreData();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
    }

    @Override
    public void exposure() {
        super.exposure();

        // The adapter is null until createView has run initViews, hence the check before passing
        // on the exposure state.
        if (adapter != null) {
            adapter.setExposure(exposure);
        }
    }

    private void reportPageBrowse() {
        // Duration comes from the page-browse handle's elapsed time; the package name is added
        // only when the app id maps to a non-empty one.
        long pageStayTime = mPageBrowseHandle.elapsedTime;
        BiEventBrowsePage browsePage = new BiEventBrowsePage();
        browsePage.current_page = mPageDes.firstPage;
        browsePage.pageview_duration = "" + DurationUtil.format(pageStayTime);
        browsePage.expose_banner_area = mPageDes.secondArea;
        if (!TextUtils.isEmpty(CommentApi.getPackageName(appId))) {
            browsePage.game_packagename = CommentApi.getPackageName(appId);
        }
        BiUploadHelper.getInstance().report(browsePage);
    }

    @Override
    public void disExposure() {
        super.disExposure();

        if (adapter != null) {
            adapter.setExposure(exposure);
        }

        // Reported after the adapter is told it is no longer exposed, so each time the page stops
        // being exposed yields one browse event.
        reportPageBrowse();
    }
}
