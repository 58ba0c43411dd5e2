/*
 * Shows a ranked list of topics in a swipe-to-refresh list driven by TopicsRankingViewModel.
 * onCreate gets the view model, builds the views, subscribes to the item list and page-state
 * LiveData, then starts the first load. Refreshes come from the swipe gesture, the adapter's retry
 * callback and the first load, and all pass through refreshTopics, which checks the network before
 * asking the view model to reload. Load-more requests come from the adapter and are skipped while
 * the refresh spinner is showing. Fetched items reach the adapter through the observers, and page
 * states go to LoadingStateHelper, which updates both the spinner and the adapter.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.RankingTopicsAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.vm.TopicsRankingViewModel;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class TopicsRankingActivity extends BaseTrackActivity {

    private ImageView headerImage;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView contentRecycler;
    private RankingTopicsAdapter adapter;
    private TopicsRankingViewModel viewModel;

    public static void start(Context context) {
        ActivityUtils.startActivity(context, TopicsRankingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is fetched before the views, and the order initViews, observeData,
        // loadTopics matters: the observers and the first load both use the adapter and
        // refreshLayout, which initViews creates.
        viewModel = ViewModelProviders.of(this).get(TopicsRankingViewModel.class);
        setContentView(R.layout.activity_topics_ranking);
        StatusBarHelper.setStatusBarLightMode(this);
        StatusBarHelper.setLayoutBelowStatusBar(this);
        initViews();
        observeData();
        loadTopics();
    }

    private void initViews() {
        headerImage = findViewById(R.id.iv_header);
        refreshLayout = findViewById(R.id.v_refresh);
        // The spinner uses the app theme color when one is set, and a fixed color otherwise.
        if (ThemeColors.hasThemeColor(this)) {
            refreshLayout.setColorSchemeColors(ThemeColors.themeColor);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTopics();
            }
        });
        contentRecycler = findViewById(R.id.rv_content);
        adapter = new RankingTopicsAdapter();
        // When the list reaches its end, the adapter asks for the next page; tapping retry
        // restarts from the first page rather than repeating the failed page.
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreTopics();
            }

            @Override
            public void onRetry() {
                refreshTopics();
            }
        });
        contentRecycler.setLayoutManager(new LinearLayoutManager(this));
        contentRecycler.setAdapter(adapter);
    }

    private void observeData() {
        // Each emitted list is handed whole to the adapter through submitList.
        viewModel.getItems().observe(this, new Observer<List<Topic>>() {
            @Override
            public void onChanged(List<Topic> topics) {
                adapter.submitList(topics);
            }
        });
        viewModel.getPageState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                // A null state is ignored; any other state is applied to both the spinner and the
                // adapter's loading display.
                if (state != null) {
                    LoadingStateHelper.updateLoadState(refreshLayout, adapter, state);
                }
            }
        });
    }

    /**
     * The first load does not toast when offline; instead it puts the adapter into its
     * refresh-error state. Online, it does a normal refresh. It always returns false.
     */
    protected boolean loadTopics() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            adapter.showRefreshError();
        } else {
            refreshTopics();
        }
        return false;
    }

    /**
     * When offline, it shows a toast and switches the spinner off, because a swipe gesture has
     * already turned it on. When online, it shows the spinner and asks the view model to reload
     * from the start.
     */
    public void refreshTopics() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "net_unusable"), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        viewModel.refresh();
    }

    private void loadMoreTopics() {
        // The spinner's state acts as the refresh-in-progress flag: while it shows, load-more
        // requests are dropped so that a next page is not fetched on top of a first-page reload.
        if (refreshLayout.isRefreshing()) {
            return;
        }
        // The loading footer is shown before the view model is asked for the next page.
        adapter.showLoadMore();
        viewModel.loadMore();
    }


    @Override
    public void trackParams(TrackParams trackParams) {
        // Sets the fixed page name that is reported with this screen's tracking events.
        trackParams.setPageName("话题榜单页");
    }
}
