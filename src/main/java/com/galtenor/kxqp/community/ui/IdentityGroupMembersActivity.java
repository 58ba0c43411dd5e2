/*
 * Shows a paged, swipe-refreshable list of community members for either a whole community or one
 * identity group. The list data comes from IdentityGroupMembersViewModel through LiveData. The two
 * static starters pack the ids, title and moderator flag into the Intent. onCreate reads these
 * back, hands the ids to the view model and the adapter, then attaches observers and runs the
 * first refresh. Swipe, retry and load-more callbacks all lead to refresh or loadMore, which check
 * the network before asking the view model for data. Member status events from a shared hub are
 * forwarded to the view model so it can update the list.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.CommunityGroupMembersAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityMember;
import com.galtenor.kxqp.community.vm.IdentityGroupMembersViewModel;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * describe : 社区身份组成员列表
 */
public class IdentityGroupMembersActivity extends BaseTrackActivity {
    private ToolbarView toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private CommunityGroupMembersAdapter adapter;
    private IdentityGroupMembersViewModel viewModel;

    private int communityId;
    private int identityId;
    private boolean moderator;

    /**
     * Opens the page for a whole community with a fixed title and no identity id, so identityId
     * stays 0 and parseIntent keeps the operation controls hidden even for moderators.
     */
    public static void start(final Context context, final int communityId, final boolean moderator) {
        ActivityUtils.startActivity(context, IdentityGroupMembersActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("key_community_id", communityId);
                intent.putExtra("key_title", "核心管理人员");
                intent.putExtra("key_moderator", moderator);
            }
        });
    }

    /**
     * Opens the page for one identity group; a positive identityId together with moderator true is
     * what turns on the operation controls.
     */
    public static void startWithIdentity(final Context context, final int communityId,
                                         final int identityId, final String title, final boolean moderator) {
        ActivityUtils.startActivity(context, IdentityGroupMembersActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("key_community_id", communityId);
                intent.putExtra("key_identity_id", identityId);
                intent.putExtra("key_title", title);
                intent.putExtra("key_moderator", moderator);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_group_members);
        StatusBarHelper.apply(this);
        // The view model is obtained before parseIntent runs, because parseIntent calls into it.
        viewModel = ViewModelProviders.of(this).get(IdentityGroupMembersViewModel.class);
        initViews();
        // Observers and the first request are set up only for valid ids; otherwise parseIntent has
        // already called finish.
        if (parseIntent()) {
            observeViewModel();
            requestRefresh();
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.v_toolbar);
        refreshLayout = findViewById(R.id.v_refresh);
        if (ThemeColors.isThemeEnabled(IdentityGroupMembersActivity.this)) {
            refreshLayout.setColorSchemeColors(ThemeColors.themeColor);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView = findViewById(R.id.rv_content);
        adapter = new CommunityGroupMembersAdapter();
        // Reaching the end of the list triggers loadMore, while the adapter's retry action
        // restarts from a full refresh rather than reloading only the failed page.
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                IdentityGroupMembersActivity.this.loadMore();
            }

            @Override
            public void onRetry() {
                IdentityGroupMembersActivity.this.refresh();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 解析参数
     */
    private boolean parseIntent() {
        // A missing extra defaults to 0 or false, and a null intent leaves the fields at their
        // defaults, which then fail the check below.
        Intent intent = getIntent();
        if (intent != null) {
            communityId = intent.getIntExtra("key_community_id", 0);
            identityId = intent.getIntExtra("key_identity_id", 0);
            moderator = intent.getBooleanExtra("key_moderator", false);
            toolbar.setTitle(intent.getStringExtra("key_title"));
        }
        // Either id being positive is enough; for example, start(ctx, 5, true) gives communityId 5
        // and identityId 0 and passes, while 0 and 0 finishes the activity and returns false.
        if (communityId <= 0 && identityId <= 0) {
            finish();
            return false;
        }
        // The ids reach the view model before any observer is attached and before the first
        // refresh is requested.
        viewModel.loadMembersPage(communityId, identityId);
        adapter.setGroupIds(communityId, identityId);
        // Operation controls need both moderator rights and a concrete identity group; moderator
        // true with identityId 0 still hides them.
        adapter.setShowOperate(moderator && identityId > 0);
        return true;
    }

    private void observeViewModel() {
        viewModel.getItems().observe(this, new Observer<List<CommunityMember>>() {
            @Override
            public void onChanged(List<CommunityMember> members) {
                adapter.submitList(members);
            }
        });
        viewModel.getPageState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                // Null states are skipped; any other state is applied to both the refresh spinner
                // and the adapter.
                if (state != null) {
                    LoadingStateHelper.updateLoadState(refreshLayout, adapter, state);
                }
            }
        });
        // The hub is observed with this activity as lifecycle owner, so its events stop arriving
        // once the activity is destroyed.
        CommunityStatusHub.getInstance().getMemberStatus().observe(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus articleStatus) {
                viewModel.setArticleStatus(articleStatus);
            }
        });
    }

    /**
     * 请求下拉刷新
     */
    protected boolean requestRefresh() {
        // On the first load, an offline device gets the adapter's error view, whose retry goes
        // through refresh; the method always returns false.
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            adapter.showRefreshError();
        } else {
            refresh();
        }
        return false;
    }

    private void refresh() {
        // When offline, it shows a toast and clears the spinner, so a swipe does not leave it
        // spinning.
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "net_unusable"), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(true);
            viewModel.refresh();
        }
    }

    private void loadMore() {
        // Skipped while a refresh is running, so a next-page request never overlaps a first-page
        // reload.
        if (!refreshLayout.isRefreshing()) {
            adapter.showLoadMore();
            viewModel.loadMore();
        }
    }

    /**
     * Tags tracking events with this page's name and a community key built from communityId.
     */
    @Override
    public void trackParams(TrackParams params) {
        params.setPageName("游戏社区身份组成员页");
        params.setCommunityKey(TrackReporter.buildCommunityKey(communityId));
    }
}
