/*
 * Shows the ranking list under the "hot" destination key in a swipe-to-refresh recycler view fed
 * by CommunityHomeRankingViewModel. The view model's item list drives the adapter, and its page
 * state drives the refresh indicator and the list footer. Shared like, digest, delete and follow
 * streams are forwarded to the view model so listed items follow changes made on other screens.
 * Refresh needs a live activity and a network, and load more is skipped while a refresh is
 * running. Exposure callbacks switch video playback in the list on and off, and the tracking
 * params add the tab name and list visibility data.
 */
package com.galtenor.kxqp.community.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.galtenor.kxqp.community.route.DestinationKeyProvider;
import com.galtenor.kxqp.community.track.BaseTrackFragment;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.FloatingHelper;
import com.galtenor.kxqp.community.helper.FollowStatusManager;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.FollowStatus;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.vm.CommunityHomeRankingViewModel;
import com.galtenor.kxqp.community.widgets.VideoRecyclerView;
import com.galtenor.kxqp.gs.helper.ViewVisibilityTracker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

import kotlin.jvm.functions.Function0;

public class ArticleRankingFragment extends BaseTrackFragment implements DestinationKeyProvider {
    private VideoRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MultiAdapter adapter;
    private CommunityHomeRankingViewModel viewModel;
    private FloatingHelper floatingHelper;
    private ViewVisibilityTracker exposureHelper;

    /**
     * The visible type is set before the fragment is returned, so it is in place before any
     * lifecycle callback runs.
     */
    public static ArticleRankingFragment newInstance() {
        ArticleRankingFragment fragment = new ArticleRankingFragment();
        fragment.setVisibleType(3);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model and the exposure tracker are built in onCreate, so they outlive view
        // recreation while initView rebuilds the views.
        viewModel = ViewModelProviders.of(this).get(CommunityHomeRankingViewModel.class);
        exposureHelper = new ViewVisibilityTracker();
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_article_ranking, container, false);
        initView(inflate);
        return inflate;
    }

    protected void initView(View view) {
        FragmentActivity activity = getActivity();
        // Without an attached activity nothing is bound, and the view fields stay unset.
        if (activity == null) {
            return;
        }

        refreshLayout = view.findViewById(R.id.v_refresh);
        refreshLayout.setColorSchemeColors(ThemeColors.getSchemeColors());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        recyclerView = view.findViewById(R.id.rv_content);
        adapter = new MultiAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Load more asks the view model for the next page, while retry starts over with a full
        // refresh.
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
        // The loaded item count is read on each layout change, so the reported depth follows the
        // list as it grows.
        exposureHelper.bindView(recyclerView, new Function0<Integer>() {
            @Override
            public Integer invoke() {
                return viewModel.getTotal();
            }
        });

        // Bound to the view lifecycle owner so it follows this view, not the fragment instance.
        floatingHelper = new FloatingHelper(recyclerView, getViewLifecycleOwner());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        viewModel.getItems().observe(lifecycleOwner, new Observer<List<AdapterItem>>() {
            @Override
            public void onChanged(List<AdapterItem> adapterItems) {
                handleList(adapterItems);
            }

            private void handleList(List<AdapterItem> adapterItems) {
                // The count is read before submitList replaces the items, so it tells a refill
                // from a first fill. A refill uses the delayed visibility check and a first fill
                // the immediate one, and neither runs while the fragment is hidden.
                boolean hasData = adapter.getItemCount() > 0;
                adapter.submitList(adapterItems);
                if (isVisible) {
                    if (hasData) {
                        recyclerView.postCheckDelayed();
                    } else {
                        recyclerView.postCheck();
                    }
                }
            }
        });

        viewModel.getPageState().observe(lifecycleOwner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                handleLoadState(integer);
            }

            private void handleLoadState(Integer integer) {
                // Null states are ignored, and any other state goes to LoadingStateHelper along
                // with the refresh layout and adapter.
                if (integer == null) {
                    return;
                }

                LoadingStateHelper.updateLoadState(refreshLayout, adapter, integer);
            }
        });

        // Every shared stream is observed through the view lifecycle owner, so its observer goes
        // away with the view.
        LikeStateManager.getInstance(getContext()).getArticleLikeData().observeWhileAlive(lifecycleOwner, new Observer<LikeStatus>() {
            @Override
            public void onChanged(LikeStatus likeStatus) {
                handleArticleLike(likeStatus);
            }

            private void handleArticleLike(LikeStatus likeStatus) {
                viewModel.applyLikeStatus(likeStatus);
            }
        });

        // Comment like changes go to revokeLikeStatus, while article likes above go to
        // applyLikeStatus.
        LikeStateManager.getInstance(getContext()).getCommentLikeData().observeWhileAlive(lifecycleOwner, new Observer<LikeStatus>() {
            @Override
            public void onChanged(LikeStatus likeStatus) {
                handleCommentLike(likeStatus);
            }

            private void handleCommentLike(LikeStatus likeStatus) {
                viewModel.revokeLikeStatus(likeStatus);
            }
        });

        CommunityStatusHub.getInstance().getDigestStatus().observeWhileAlive(lifecycleOwner, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus articleStatus) {
                handleArticleStatus(articleStatus);
            }

            private void handleArticleStatus(ArticleStatus articleStatus) {
                viewModel.applyArticleStatus(articleStatus);
            }
        });

        // Unlike digest changes, a delete asks the view model to apply the status and then reload.
        CommunityStatusHub.getInstance().getDeleteStatus().observeWhileAlive(lifecycleOwner, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus articleStatus) {
                handleArticleStatusReload(articleStatus);
            }

            private void handleArticleStatusReload(ArticleStatus articleStatus) {
                viewModel.applyArticleStatusAndReload(articleStatus);
            }
        });

        FollowStatusManager.followStatusLiveData.observeWhileAlive(lifecycleOwner, new Observer<FollowStatus>() {
            @Override
            public void onChanged(FollowStatus followStatus) {
                handleFollowStatus(followStatus);
            }

            private void handleFollowStatus(FollowStatus followStatus) {
                viewModel.applyFollowStatus(followStatus);
            }
        });
    }

    public void refreshData() {
        FragmentActivity activity = getActivity();
        // Does nothing once the activity has finished.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }

        // When offline, the spinner is cleared so that a swipe does not leave it running with no
        // request behind it.
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(activity, "net_unusable"), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        } else {
            // The spinner is set here because refreshData also runs from retry and loadData, not
            // only from a swipe.
            refreshLayout.setRefreshing(true);
            viewModel.refresh();
        }
    }

    public void loadMoreData() {
        // While a refresh is running, load more shows no footer and sends no request.
        if (!refreshLayout.isRefreshing()) {
            adapter.showLoadMore();
            viewModel.loadMore();
        }
    }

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

    @Override
    public void exposure() {
        super.exposure();
        // Playback stays active only between exposure and disExposure.
        floatingHelper.setupTopView();
        recyclerView.setPlaybackActive(true);
    }

    @Override
    public void disExposure() {
        super.disExposure();
        recyclerView.setPlaybackActive(false);
    }

    @Override
    public void trackParams(@NonNull TrackParams params) {
        // Fills in the tab name, then the tracker's list visibility and depth values.
        params.setTabName("热帖榜tab");
        exposureHelper.fillParams(params);
    }

    @Override
    public String getDestinationKey() {
        // The constant "hot" is the key this fragment reports as a destination.
        return "hot";
    }
}
