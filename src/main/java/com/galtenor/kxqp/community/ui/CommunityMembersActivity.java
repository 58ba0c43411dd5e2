/*
 * Shows the member list of one community, whose id and moderator flag arrive as intent extras put
 * there by start. onCreate binds the views first and then reads the extras; when the id is 0 the
 * activity finishes without observing or loading anything. Otherwise the view model's item list
 * feeds a MultiAdapter, its load state drives the refresh spinner and the list's state rows, and
 * member status events from CommunityStatusHub are forwarded to the view model. Swipe-to-refresh,
 * the adapter's retry row and the initial load all go through requestRefresh, which checks the
 * network before asking the view model to load.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.OnRetryListener;
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityDetail;
import com.galtenor.kxqp.community.vm.CommunityMembersViewModel;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * 游戏社区成员页
 */
public class CommunityMembersActivity extends BaseTrackActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * A single MultiAdapter with load-more turned off, so the list only changes through full
     * refreshes.
     */
    private MultiAdapter adapter;

    private CommunityMembersViewModel viewModel;

    /**
     * Read from the "key_community_id" extra; 0 means missing, which makes the activity finish.
     */
    private int communityId;
    private boolean isModerator;

    public static void start(Context context, final CommunityDetail communityDetail) {
        // A null detail starts nothing; the two extras written here are the ones loadIntentParams
        // reads back with the same keys.
        if (communityDetail == null) return;
        ActivityUtils.startActivity(context, CommunityMembersActivity.class,
                new ActivityUtils.IntentParamSetter() {
                    @Override
                    public void putParams(Intent intent) {
                        intent.putExtra("key_community_id", communityDetail.id);
                        intent.putExtra("key_community_moderator",
                                communityDetail.isModerator);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is obtained before the layout is inflated, so loadIntentParams can pass
        // the id and moderator flag straight to it.
        viewModel = ViewModelProviders.of(this).get(CommunityMembersViewModel.class);
        setContentView(R.layout.activity_community_members);
        StatusBarHelper.applyStatusBar(this);
        StatusBarHelper.applyStatusBarStyle(this);
        // Views are set up before the extras are checked, so the adapter and refresh layout exist
        // even on the path that finishes at once.
        initViews();
        // Observers and the first load are only set up when a non-zero community id was found.
        if (loadIntentParams()) {
            observeViewModel();
            refreshIfNetworkAvailable();
        }
    }

    private boolean loadIntentParams() {
        Intent intent = getIntent();
        if (intent != null) {
            communityId = intent.getIntExtra("key_community_id", 0);
            isModerator = intent.getBooleanExtra("key_community_moderator", false);
        }
        // An intent with no id extra, or no intent at all, leaves communityId at 0, and the
        // activity finishes here.
        if (communityId == 0) {
            finish();
            return false;
        }
        viewModel.setCommunityId(communityId);
        viewModel.setModerator(isModerator);
        return true;
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.v_refresh);
        // Uses the theme color when the theme is enabled and a fixed green otherwise.
        if (ThemeColors.isThemeColorEnabled(this)) {
            refreshLayout.setColorSchemeColors(ThemeColors.themeColor);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRefresh();
            }
        });
        recyclerView = findViewById(R.id.rv_content);
        adapter = new MultiAdapter();
        adapter.noLoadMore();
        // Lets the shared view pool keep up to 20 recycled views of view type 11 instead of the
        // default count per type.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(11, 20);
        recyclerView.setLayoutManager(MultiSpanSizeLookupHelper.createLinearManager(this, adapter));
        adapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                requestRefresh();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void observeViewModel() {
        viewModel.getData().observe(this, new Observer<List<AdapterItem>>() {
            @Override
            public void onChanged(List<AdapterItem> items) {
                adapter.submitList(items);
            }
        });
        viewModel.getLoadState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                // A null state is ignored; any other value is handed to LoadingStateHelper
                // together with both the refresh layout and the adapter.
                if (state == null) return;
                LoadingStateHelper.updateLoadState(refreshLayout, adapter, state);
            }
        });
        CommunityStatusHub.getInstance().getMemberStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus status) {
                // Each member status event is applied in the view model, which then publishes any
                // updated list back through getData.
                viewModel.applyArticleStatus(status);
            }
        });
    }

    protected boolean refreshIfNetworkAvailable() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            // Unlike requestRefresh, the first load without network shows the error row inside the
            // list instead of a toast, so the user has a retry target.
            adapter.showRefreshError();
        } else {
            requestRefresh();
        }
        // Returns false on both branches.
        return false;
    }

    public void requestRefresh() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            // Without network the spinner is turned off, since a swipe gesture may already have
            // shown it.
            Toast.makeText(this, ResourceUtil2.getString(this, "net_unusable"), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        } else {
            // The spinner is shown before loading starts; turning it off is left to the load-state
            // observer through LoadingStateHelper.
            refreshLayout.setRefreshing(true);
            viewModel.loadData();
        }
    }

    @Override
    public void trackParams(TrackParams params) {
        params.setPageName("游戏社区成员页");
        // The community key is built from the same id the page loaded, which is 0 only on the path
        // that finishes.
        params.setCommunityKey(TrackReporter.buildCommunityKey(communityId));
    }
}
