/*
 * Shows the popular-articles feed from RecommendArticlesViewModel in a VideoRecyclerView with
 * pull-to-refresh, load-more and a floating layer. onViewCreated builds the views, then wires
 * observers that push items and page state into the adapter. loadData either shows a refresh error
 * or starts the first refresh. Like, digest and delete events from the shared managers are handed
 * to the view model so list items stay in step. Exposure changes set up the floating layer and
 * start checks on the list, or stop playback.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.track.BaseTrackFragment;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.FloatingHelper;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.listerner.RefreshListener;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.vm.RecommendArticlesViewModel;
import com.galtenor.kxqp.community.widgets.VideoRecyclerView;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.List;

/**
 * 流行
 */
public class CommunityHomePopularFragment extends BaseTrackFragment implements RefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private VideoRecyclerView recyclerView;
    private MultiAdapter adapter;
    private RecommendArticlesViewModel viewModel;
    private FloatingHelper floatingHelper;

    public static CommunityHomePopularFragment newInstance() {
        CommunityHomePopularFragment fragment = new CommunityHomePopularFragment();
        fragment.setVisibleType(3);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(RecommendArticlesViewModel.class);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_home_popular, container, false);
    }

    /**
     * Both the swipe gesture and the adapter's retry call go to refreshData, while the adapter's
     * load-more callback goes to loadMore; the floating helper is bound to the view lifecycle.
     */
    protected void initViews(View rootView) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        refreshLayout = rootView.findViewById(R.id.v_refresh);
        refreshLayout.setColorSchemeColors(ThemeColors.getThemeColor());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        recyclerView = rootView.findViewById(R.id.rv_content);
        adapter = new MultiAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public void onRetry() {
                refreshData();
            }
        });
        recyclerView.setAdapter(adapter);

        //添加悬浮层
        floatingHelper = new FloatingHelper(recyclerView, getViewLifecycleOwner());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();

        // Whether the adapter already held items is read before submitList replaces them. While
        // visible, a first fill calls postCheck and later updates call postCheckDelayed.
        viewModel.getItems().observe(lifecycleOwner, new Observer<List<AdapterItem>>() {
            @Override
            public void onChanged(List<AdapterItem> list) {
                boolean haData = adapter.getItemCount() > 0;
                adapter.submitList(list);
                if (isVisible) {
                    if (haData) {
                        recyclerView.postCheckDelayed();
                    } else {
                        recyclerView.postCheck();
                    }
                }
            }
        });

        // Null states are ignored, and every other state goes to LoadingStateHelper. For state 1
        // the scroll to the top is posted, so it runs after the current message instead of inside
        // the observer call.
        viewModel.getPageState().observe(lifecycleOwner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                if (status == null) {
                    return;
                }
                LoadingStateHelper.updateLoadState(refreshLayout, adapter, status);
                if (status == 1) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    });
                }
            }
        });

        LikeStateManager.getInstance(getContext()).getArticleLikeData().observe(lifecycleOwner
                , new Observer<LikeStatus>() {
            @Override
            public void onChanged(LikeStatus status) {
                // Article likes with likeStatus 1 are counted only while this tab is exposed, but
                // every event, null included, still reaches the view model.
                if (exposure && status != null && status.likeStatus == 1) {
                    StatisticsManager2.getInstance().trackLike();
                }
                viewModel.applyLikeStatus(status);
            }
        });

        LikeStateManager.getInstance(getContext()).getCommentLikeData().observe(lifecycleOwner
                , new Observer<LikeStatus>() {
            @Override
            public void onChanged(LikeStatus status) {
                // Comment likes with likeStatus 1 are counted whether or not the tab is exposed,
                // and the status is always passed to cancelLikeStatus.
                if (status != null && status.likeStatus == 1) {
                    StatisticsManager2.getInstance().trackLike();
                }
                viewModel.cancelLikeStatus(status);
            }
        });

        CommunityStatusHub.getInstance().getDigestStatus().observe(lifecycleOwner
                , new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus status) {
                viewModel.applyArticleStatus(status);
            }
        });

        CommunityStatusHub.getInstance().getDeleteStatus().observe(lifecycleOwner
                , new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus status) {
                viewModel.syncArticleStatus(status);
            }
        });

    }

    /**
     * Does nothing once the context is finished. When offline it shows a toast and stops the
     * spinner; otherwise it shows the spinner before asking the view model to refresh.
     */
    private void refreshData() {
        Context context = getContext();
        if (ActivityUtils.isContextFinished(context)) {
            return;
        }
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            ToastUtil.show(context, getString(R.string.net_unusable));
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(true);
            viewModel.refresh();
        }
    }

    /**
     * Skipped while a refresh is running, so a page load never overlaps a reload; the footer shows
     * before the request starts.
     */
    private void loadMore() {
        if (refreshLayout.isRefreshing()) {
            return;
        }
        adapter.showLoadMore();
        viewModel.loadMore();
    }


    /**
     * When offline the adapter shows an error row instead of the toast refreshData would show;
     * both paths return false.
     */
    @Override
    protected boolean loadData() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityFinished(activity)) {
            return false;
        }
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            adapter.showRefreshError();
        } else {
            refreshData();
        }
        return false;
    }

    /**
     * Each exposure rebuilds the floating top view and rechecks the list, and disExposure turns
     * playback off.
     */
    @Override
    public void exposure() {
        super.exposure();
        floatingHelper.setupTopView();
        recyclerView.postCheck();
    }

    @Override
    public void disExposure() {
        super.disExposure();
        recyclerView.setPlaybackActive(false);
    }


    /**
     * A refresh requested by the parent screen takes the same path as a swipe.
     */
    @Override
    public void onRefresh2() {
        refreshData();
    }

    @Override
    public void trackParams(@NonNull TrackParams params) {
        params.setTabName("流行tab");
    }
}
