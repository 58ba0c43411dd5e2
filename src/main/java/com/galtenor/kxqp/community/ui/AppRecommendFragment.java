/*
 * Shows a pull-to-refresh, load-more list of app recommendations and keeps video playback and
 * browse reporting in step with whether the page is exposed. A fragment-scoped view model does the
 * loading: the swipe gesture, the adapter's retry button, lazy first load and the refresh
 * interface all go through refreshData, while scrolling to the end goes through loadMoreData. Two
 * LiveData observers send results back: the load state updates the spinner and adapter footer, and
 * each new list is submitted to the adapter, followed by a visibility check on the recycler view.
 * The views must exist before the observers run, so initViews comes first in onViewCreated.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.AppRecommendsAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.helper.BrowseTracker;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.listerner.RefreshListener;
import com.galtenor.kxqp.community.model.entity.AppRecommend;
import com.galtenor.kxqp.community.vm.AppRecommendsViewModel;
import com.galtenor.kxqp.community.widgets.VideoRecyclerView;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import java.util.List;

public class AppRecommendFragment extends LazyLoadFragment implements RefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private AppRecommendsAdapter adapter;
    private AppRecommendsViewModel viewModel;
    private VideoRecyclerView recyclerView;

    /**
     * Both arguments come from the same type: the first is the type as given and the second is the
     * type with a fixed suffix appended.
     */
    public static AppRecommendFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("key_current_page_first_des", type);
        args.putString("key_current_page_second_des", type + "游戏版区");
        AppRecommendFragment fragment = new AppRecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is created in onCreate and scoped to the fragment, so it exists before
        // onViewCreated observes it and outlives any recreation of the view.
        viewModel = ViewModelProviders.of(this).get(AppRecommendsViewModel.class);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_recommends, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The observers are tied to the view lifecycle owner, so their callbacks stop when the
        // view is destroyed and never touch stale views.
        viewModel.getLoadState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                handleState(integer);
            }

            private void handleState(Integer integer) {
                // This guard is needed because comparing the boxed value with 1 below unboxes it
                // and would throw on null.
                if (integer == null) {
                    return;
                }
                LoadingStateHelper.updateLoadState(refreshLayout, adapter, integer);
                if (integer == 1) {
                    // Posting the scroll defers it until after the current message, giving the
                    // adapter's pending update a chance to lay out first.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    });
                }
            }
        });

        viewModel.getRecommends().observe(getViewLifecycleOwner(), new Observer<List<AppRecommend>>() {
            @Override
            public void onChanged(List<AppRecommend> appRecommends) {
                handleList(appRecommends);
            }

            private void handleList(List<AppRecommend> appRecommends) {
                // The check is taken before submitList changes the count. The first list arrives
                // with 0 items and gets postCheck; any later list gets postCheckDelayed.
                boolean initialized = adapter.getItemCount() > 0;
                adapter.submitList(appRecommends);
                if (isVisible) {
                    if (initialized) {
                        recyclerView.postCheckDelayed();
                    } else {
                        recyclerView.postCheck();
                    }
                }
            }
        });
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh);
        if (ThemeColors.isDarkMode(getContext())) {
            refreshLayout.setColorSchemeColors(ThemeColors.colors);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        recyclerView = view.findViewById(R.id.rv_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter holds the view model, so list rows can act on it directly.
        adapter = new AppRecommendsAdapter(viewModel);
        adapter.bindExposure(mPageDes, exposure, mViewTrackerRxBus, mCompositeDisposable);
        // The footer's retry button reloads from the start, while reaching the end only appends
        // the next page.
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public void onRetry() {
                refreshData();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        Context context = getContext();
        if (ActivityUtils.isContextFinished(context)) {
            return;
        }
        // When offline, the spinner is cleared explicitly because the swipe gesture may already
        // have shown it.
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            ToastUtil.show(context, getString(R.string.net_unusable));
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        // true selects a full reload, and loadMoreData passes false to append.
        viewModel.loadRecommends(true);
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // A page append is skipped while a full reload is still showing the spinner, so the two
        // loads do not run at the same time.
        if (refreshLayout.isRefreshing()) {
            return;
        }
        adapter.showLoadMore();
        viewModel.loadRecommends(false);
    }

    @Override
    protected boolean loadData() {
        // On the lazy first load, being offline shows the adapter's error state, with no toast,
        // and its retry button leads back to refreshData.
        if (!NetworkStateUtils.isNetworkConnected(getActivity())) {
            adapter.showRefreshError();
        } else {
            refreshData();
        }
        return false;
    }

    @Override
    public void exposure() {
        super.exposure();
        // Video playback follows exposure, turning on when the page is exposed and off in
        // disExposure.
        recyclerView.setPlaybackActive(true);
    }

    @Override
    public void disExposure() {
        super.disExposure();
        recyclerView.setPlaybackActive(false);
        // Browse tracking is reported only when mPageBrowseHandle.elapsedTime is at least 250.
        if (mPageBrowseHandle.elapsedTime < 250) {
            return;
        }
        // The report pairs the time on the page with how many items the view model has loaded.
        BrowseTracker.track(mPageBrowseHandle.elapsedTime, viewModel.getLoadedCount());
    }

    @Override
    public void onRefresh2() {
        // Refresh requests through the shared interface take the same checked path as the swipe
        // gesture.
        refreshData();
    }
}
