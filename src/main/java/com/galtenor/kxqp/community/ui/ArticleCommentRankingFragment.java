/*
 * Shows a paginated ranking of article replies with follow state, inside a swipe-to-refresh
 * RecyclerView. ArticleCommentRankingViewModel supplies the items and a page state. Observers
 * bound to the view lifecycle push the items into the adapter and pass the state to
 * LoadingStateHelper. The first load comes through loadData, and refresh, retry and load-more all
 * call back into the view model.
 */
package com.galtenor.kxqp.community.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.ArticleCommentRankingAdapter;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.track.BaseTrackFragment;
import com.galtenor.kxqp.community.helper.FloatingHelper;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.ArticleReplyWithFollowState;
import com.galtenor.kxqp.community.route.DestinationKeyProvider;
import com.galtenor.kxqp.community.vm.ArticleCommentRankingViewModel;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class ArticleCommentRankingFragment extends BaseTrackFragment implements DestinationKeyProvider {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadingStateAdapter<ArticleReplyWithFollowState> adapter;
    private ArticleCommentRankingViewModel viewModel;
    private FloatingHelper floatingHelper;

    /**
     * Factory that sets the visible type to 3 on the new fragment before returning it.
     */
    public static ArticleCommentRankingFragment newInstance() {
        ArticleCommentRankingFragment fragment = new ArticleCommentRankingFragment();
        fragment.setVisibleType(3);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate and scoped to the fragment, so the view model outlives view
        // recreation while its observers are rebound for each new view.
        viewModel = ViewModelProviders.of(this).get(ArticleCommentRankingViewModel.class);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        initViews(view);
        return view;
    }

    /**
     * Returns early, with no views set up, when the fragment has no activity. Retry and load-more
     * from the adapter are wired to refreshData and loadMore. FloatingHelper is tied to the view
     * lifecycle owner.
     */
    protected void initViews(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        refreshLayout = view.findViewById(R.id.v_refresh);
        // 设置下拉刷新旋转颜色
        if (ThemeColors.isEnabled(activity)) {
            refreshLayout.setColorSchemeColors(ThemeColors.primaryColor);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        recyclerView = view.findViewById(R.id.rv_content);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        adapter = new ArticleCommentRankingAdapter();
        recyclerView.setAdapter(adapter);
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
        floatingHelper = new FloatingHelper(recyclerView, getViewLifecycleOwner());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers use the view lifecycle owner, so they stop with the view and are added
        // again when a new view is created.
        LifecycleOwner owner = getViewLifecycleOwner();
        viewModel.getItems().observe(owner, new Observer<List<ArticleReplyWithFollowState>>() {
            @Override
            public void onChanged(List<ArticleReplyWithFollowState> articleCommentReplyLiveData) {
                adapter.submitList(articleCommentReplyLiveData);
            }
        });
        viewModel.getPageState().observe(owner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer pageState) {
                if (pageState == null) {
                    return;
                }
                LoadingStateHelper.updateLoadState(refreshLayout, adapter, pageState);
                // state 1: list was refreshed, jump back to the top
                if (pageState == 1) {
                    // Posted to the view's queue, so the scroll runs after this callback returns
                    // rather than inside it.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    });
                }
            }
        });

    }


    @Override
    protected boolean loadData() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityFinished(activity)) {
            return false;
        }
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            adapter.showRefreshError();
            return false;
        }
        refreshData();
        return false;
    }


    /**
     * When offline, shows a toast and stops the spinner. When online, starts the spinner and asks
     * the view model to refresh.
     */
    private void refreshData() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            Toast.makeText(activity, ResourceUtil2.getString(activity, "net_unusable"), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        viewModel.refresh();
    }

    /**
     * Skipped during a refresh so that a next-page request and a full reload do not overlap.
     */
    private void loadMore() {
        if (refreshLayout.isRefreshing()) {
            return;
        }
        adapter.showLoadMore();
        viewModel.loadMore();

    }

    @Override
    public void exposure() {
        super.exposure();
        floatingHelper.setupTopView();
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        trackParams.setTabName("神评榜tab");
    }

    @Override
    public String getDestinationKey() {
        // Fixed key that this fragment reports as its destination.
        return "ac_ranking";
    }

}
