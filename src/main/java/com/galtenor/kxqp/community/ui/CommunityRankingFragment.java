/*
 * Shows the "大神榜" ranking list for one community, or for all communities when the "id" argument is
 * 0, with a week or season switch, the viewer's own rank, and, only in the global case, an
 * activities banner. Three view models feed the screen: the ranking list with paging, the current
 * user's rank for the chosen type, and the activities list. onCreate passes the argument id to the
 * ranking view model and reads the starting type back from it; onViewCreated binds the views and
 * then observes all three on the view lifecycle. Every refresh path, whether first load, swipe,
 * retry or a tab switch, goes through requestRanking, which reloads the list and the user rank
 * together.
 */
package com.galtenor.kxqp.community.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.ActivitiesAdapter;
import com.galtenor.kxqp.community.adapter.CommunityRankingAdapter;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.track.BaseTrackFragment;
import com.galtenor.kxqp.community.helper.FloatingHelper;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.listerner.TabSelectListener;
import com.galtenor.kxqp.community.model.entity.ActivitiesResult;
import com.galtenor.kxqp.community.model.entity.SingleCommunityRanking;
import com.galtenor.kxqp.community.model.entity.UserCommunityRanking;
import com.galtenor.kxqp.community.route.DestinationKeyProvider;
import com.galtenor.kxqp.community.vm.CommunityActivitiesViewModel;
import com.galtenor.kxqp.community.vm.CommunityRankingViewModel;
import com.galtenor.kxqp.community.vm.UserCommunityRankingViewModel;
import com.galtenor.kxqp.community.widgets.SegmentTabLayout;
import com.galtenor.kxqp.community.widgets.banner.IBanner;
import com.galtenor.kxqp.community.widgets.banner.indicator.style.SpringAlphaIndicatorView;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 大神榜
 */
public class CommunityRankingFragment extends BaseTrackFragment
        implements DestinationKeyProvider {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Typed as LoadingStateAdapter but assigned a CommunityRankingAdapter in initViews; it also
     * carries the retry, load-more and error rows.
     */
    private LoadingStateAdapter<SingleCommunityRanking> adapter;
    /**
     * Wraps the banner views; it is shown only while the activities list is non-empty.
     */
    private Group headerGroup;

    private IBanner banner;
    private SpringAlphaIndicatorView indicator;
    private ActivitiesAdapter activitiesAdapter;

    private TextView rankingText;
    private TextView tipText;

    private SegmentTabLayout typeTabLayout;

    /**
     * 排行榜类型：1 周榜 2 季榜
     */
    private int rankingType;
    /**
     * 社区id，来自参数 "id"
     */
    private int communityId;

    private CommunityRankingViewModel rankingViewModel;
    private CommunityActivitiesViewModel activitiesViewModel;
    private UserCommunityRankingViewModel userRankingViewModel;

    private FloatingHelper floatingHelper;

    public static CommunityRankingFragment newGlobalInstance() {
        // The global list uses id 0, which isGlobalRanking checks for to decide whether to show
        // and load activities.
        return newInstanceWithId(0);
    }

    public static CommunityRankingFragment newInstanceWithId(int id) {
        CommunityRankingFragment fragment = new CommunityRankingFragment();
        // The numeric visibility type is passed through to BaseTrackFragment unchanged.
        fragment.setVisibleType(3);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankingViewModel = ViewModelProviders.of(this).get(CommunityRankingViewModel.class);
        activitiesViewModel = ViewModelProviders.of(this).get(CommunityActivitiesViewModel.class);
        userRankingViewModel = ViewModelProviders.of(this).get(UserCommunityRankingViewModel.class);
        Bundle bundle = getArguments();
        // Without arguments communityId stays 0 and no id is passed to the ranking view model.
        if (bundle != null) {
            communityId = bundle.getInt("id");
            rankingViewModel.setCommunityId(communityId);
        }
        // The starting type is taken from the view model, so initViews can select the matching
        // tab.
        rankingType = rankingViewModel.getType();
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_ranking, container, false);
    }

    protected void initViews(View view) {
        FragmentActivity activity = getActivity();
        // When detached, no view is bound and every field set below stays null.
        if (activity == null) return;

        refreshLayout = view.findViewById(R.id.v_refresh);
        // The spinner uses ThemeColors.getThemeColor() directly, without the enabled check used on
        // the members page.
        refreshLayout.setColorSchemeColors(ThemeColors.getThemeColor());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRanking();
            }
        });

        headerGroup = view.findViewById(R.id.g_header);
        banner = view.findViewById(R.id.bvp_banner);
        indicator = view.findViewById(R.id.v_indicator);
        rankingText = view.findViewById(R.id.tv_ranking);
        tipText = view.findViewById(R.id.tv_tip);
        typeTabLayout = view.findViewById(R.id.tl_type);
        recyclerView = view.findViewById(R.id.rv_content);
        banner.setIndicator(indicator);
        banner.setAdapter(activitiesAdapter = new ActivitiesAdapter(null));
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add(activity.getString(R.string.week_ranking));
        tabs.add(activity.getString(R.string.season_ranking));
        typeTabLayout.setTabData(tabs);
        // Type 1 maps to the week tab (0) and any other value to the season tab (1); e.g.
        // rankingType 2 gives tab 1 and the season tip.
        int tabIndex = rankingType == 1 ? 0 : 1;
        if (tabIndex != typeTabLayout.getCurrentTab()) {
            typeTabLayout.setCurrentTab(tabIndex);
            // The tip text is only set here when the tab has to change; otherwise it keeps
            // whatever text it already had.
            tipText.setText(tabIndex == 0 ? R.string.week_ranking_tip : R.string.season_ranking_tip);
        }
        typeTabLayout.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tipText.setText(position == 0 ?
                        R.string.week_ranking_tip : R.string.season_ranking_tip);
                // Tab 0 becomes type 1 and tab 1 becomes type 2, and this field is the type that
                // requestRanking passes to loadRanking.
                rankingType = position == 0 ? 1 : 2;
                // The type is handed to the view model before the refresh, so the reloaded list
                // uses the new type.
                rankingViewModel.setTypeIfValid(rankingType);
                requestRanking();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new CommunityRankingAdapter());
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public void onRetry() {
                requestRanking();
            }
        });
        final View container = view.findViewById(R.id.nsv_container);
        final View header = view.findViewById(R.id.cl_header);
        container.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout so both heights are measured; e.g. a 1800 px container with a
                // 600 px header gives the list 1200 px, the space left under the header.
                recyclerView.getLayoutParams().height = container.getHeight() - header.getHeight();
            }
        });
        // Created with the view lifecycle, and exposure calls it, so exposure relies on initViews
        // having run.
        floatingHelper = new FloatingHelper(recyclerView, getViewLifecycleOwner());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the observers below, which write into adapter, rankingText
        // and headerGroup.
        initViews(view);
        LifecycleOwner viewLifecycle = getViewLifecycleOwner();
        rankingViewModel.getItems().observe(viewLifecycle, new Observer<List<SingleCommunityRanking>>() {
            @Override
            public void onChanged(List<SingleCommunityRanking> items) {
                adapter.submitList(items);
            }
        });
        rankingViewModel.getPageState().observe(viewLifecycle, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                if (state == null) return;

                LoadingStateHelper.updateLoadState(refreshLayout, adapter, state);
                // After state 1, scrolling to the top is posted so it runs after the adapter has
                // taken the new list.
                if (state == 1) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    });
                }
            }
        });
        userRankingViewModel.getRanking().observe(viewLifecycle, new Observer<UserCommunityRanking>() {
            @Override
            public void onChanged(UserCommunityRanking ranking) {
                // A null ranking, an empty string or "0" shows "-"; e.g. "12" shows 12 in the
                // mine_community_ranking format.
                String rankingNumber = ranking != null && !TextUtils.isEmpty(ranking.getRanking())
                        && !"0".equals(ranking.getRanking()) ? ranking.getRanking() : "-";
                rankingText.setText(String.format(getString(R.string.mine_community_ranking), rankingNumber));
            }
        });
        // 仅 id 为 0 的全局榜显示活动
        if (isGlobalRanking()) {
            // The banner is registered with the view lifecycle only for the global list, since
            // only that list loads activities.
            viewLifecycle.getLifecycle().addObserver(banner);
            activitiesViewModel.getActivities().observe(viewLifecycle, new Observer<List<ActivitiesResult.Activities>>() {
                @Override
                public void onChanged(List<ActivitiesResult.Activities> activities) {
                    activitiesAdapter.setActivities(activities);
                    // A null or empty list hides the whole header group, and any item shows it.
                    headerGroup.setVisibility(activities == null || activities.isEmpty() ?
                            View.GONE : View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected boolean loadData() {
        FragmentActivity activity = getActivity();
        // If the activity is finished or gone, loadData returns false without loading; every path
        // returns false.
        if (ActivityUtils.isActivityFinished(activity)) return false;

        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            // The first load without network shows the error row in the list, whose onRetry leads
            // back to requestRanking.
            adapter.showRefreshError();
        } else {
            requestRanking();
        }
        return false;
    }

    private void requestRanking() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityFinished(activity)) return;

        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            Toast.makeText(activity,
                    ResourceUtil2.getString(activity, "net_unusable"),
                    Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(true);
            // The list and the user rank are reloaded together so both reflect the same type after
            // a tab switch.
            rankingViewModel.refresh();
            userRankingViewModel.loadRanking(communityId, rankingType);
            // 仅 id 为 0 的全局榜加载活动
            if (isGlobalRanking()) {
                // Activities are only requested for the global list, matching the observer set up
                // in onViewCreated.
                activitiesViewModel.loadActivities(1);
            }
        }
    }

    private void loadMore() {
        // A page load is skipped while a refresh is running, so the two never overlap.
        if (!refreshLayout.isRefreshing()) {
            adapter.showLoadMore();
            rankingViewModel.loadMore();
        }
    }

    private boolean isGlobalRanking() {
        return communityId == 0;
    }

    @Override
    public void exposure() {
        super.exposure();
        // setupTopView is called again on every exposure, not just the first.
        floatingHelper.setupTopView();
    }

    @Override
    public void trackParams(TrackParams params) {
        params.setTabName("大神榜");
    }

    @Override
    public String getDestinationKey() {
        // The same key that CommunityHomeRankingFragment registers for its third tab.
        return "manito";
    }
}
