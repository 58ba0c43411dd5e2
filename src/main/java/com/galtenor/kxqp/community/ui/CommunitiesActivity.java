/*
 * Shows the grid of game communities in one of two modes, chosen by the boolean "for_result"
 * extra. In browse mode, tapping a community opens its detail page. In pick mode, the tapped
 * community goes back to the caller under "key_community" and the activity finishes.
 * CommunitiesViewModel holds the list and the page state; this activity only starts refresh and
 * load-more, then pushes the observed LiveData into CommunitiesAdapter and, through
 * LoadingStateHelper, into the SwipeRefreshLayout. The search bar opens SearchPlanetsActivity with
 * a shared-element transition, and in pick mode its result comes back through resultLauncher and
 * leaves by the same returnResult path.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.ggspace.main.databinding.ActivityCommunitiesBinding;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.CommunitiesAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.adapter.helper.DefaultSpanSizeLookupHelper;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.vm.CommunitiesViewModel;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * 全部星球（游戏社区列表）页
 */
public class CommunitiesActivity extends BaseTrackActivity implements View.OnClickListener {

    private ActivityCommunitiesBinding binding;
    private CommunitiesViewModel viewModel;
    private CommunitiesAdapter adapter;

    /**
     * 是否可返回结果，用于切换社区
     */
    private boolean forResult;

    // 仅在返回结果模式下注册，用于接收搜索页选中的社区
    private ActivityResultLauncher<Intent> resultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained first because observeViewModel and every refresh path below call into it; a
        // ViewModel instance outlives configuration changes such as rotation.
        viewModel = ViewModelProviders.of(this).get(CommunitiesViewModel.class);
        binding = ActivityCommunitiesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setup(this);
        // forResult must be set before setupViews, which uses it for the title, the adapter and
        // click handling, and before the launcher check below.
        readIntent();
        setupViews();
        observeViewModel();
        // Must follow setupViews because its offline branch calls adapter.showRefreshError, and
        // the adapter is only created there.
        checkNetworkAndLoad();

        if (forResult) {
            // registerForActivityResult has to be called before the activity is STARTED, so it
            // stays inside onCreate; in browse mode resultLauncher stays null and onClick falls
            // back to a plain startActivity.
            resultLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override public void onActivityResult(ActivityResult result) {
                            // A cancelled search, or a result with no data or no community, leaves
                            // this page open so the user can still pick from the grid.
                            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                                Community community = result.getData().getParcelableExtra("key_community");
                                if (community != null) {
                                    returnResult(community);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 启动并等待结果
     *
     * @param activity    上下文
     * @param requestCode 请求码
     */
    public static void startForResult(Context activity, int requestCode) {
        ActivityUtils.startActivityForResult(activity, CommunitiesActivity.class, requestCode, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                // readIntent reads this flag with a default of false, so any start without it
                // opens browse mode.
                intent.putExtra("for_result", true);
            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            forResult = intent.getBooleanExtra("for_result", false);
        }
    }

    /**
     * In pick mode the title is the community_select format filled with the community name; in
     * browse mode it is the name alone.
     */
    private void setupViews() {
        // 标题（是否切换社区文字显示不同）
        binding.toolbar.setTitle(forResult
                ? String.format(getString(R.string.community_select), CommunityHelper2.getCommunityName())
                : CommunityHelper2.getCommunityName());

        // 刷新SwipeRefreshLayout
        binding.refreshLayout.setColorSchemeColors(ThemeColors.getColors());
        // A swipe goes through refresh(), so it gets the same network check as the first load.
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                refresh();
            }
        });
        // 列表Adapter
        adapter = new CommunitiesAdapter(forResult);
        adapter.setItemClickListener(new OnItemClickListener2<Community>() {
            @Override public void onClick(int position, @NonNull Community community) {
                // forResult does not change after readIntent, so every tap in one instance takes
                // the same branch.
                if (forResult) {
                    returnResult(community);
                } else {
                    CommunityDetailActivity.start(CommunitiesActivity.this, community.id);
                }
            }
        });
        // A load-more request goes through loadMore's refreshing guard, while a retry goes through
        // refresh's network check.
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override public void onLoadMore() {
                CommunitiesActivity.this.loadMore();
            }

            @Override public void onRetry() {
                refresh();
            }
        });

        // 列表
        binding.contentList.setLayoutManager(DefaultSpanSizeLookupHelper.createGridManager(this, adapter, 2));
        // The layout manager is set up just before this line with the adapter and 2 spans, so the
        // grid has two spans.
        binding.contentList.setAdapter(adapter);

        binding.searchBar.setOnClickListener(this);
    }

    /**
     * Sends the community back under the same "key_community" key the search result is read with,
     * then finishes; grid taps in pick mode and the search result callback both end here.
     */
    private void returnResult(Community community) {
        Intent intent = new Intent();
        intent.putExtra("key_community", community);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Both observers are bound to the activity lifecycle, so they receive updates only while it is
     * at least started and are removed on destroy.
     */
    private void observeViewModel() {
        viewModel.getItems().observe(this, new Observer<List<Community>>() {
            @Override public void onChanged(List<Community> communities) {
                submitCommunities(communities);
            }

            private void submitCommunities(List<Community> communities) {
                adapter.submitList(communities);
            }
        });
        viewModel.getPageState().observe(this, new Observer<Integer>() {
            @Override public void onChanged(Integer state) {
                updateState(state);
            }

            private void updateState(Integer state) {
                // A null state is skipped, which leaves the refresh indicator and the adapter as
                // they were.
                if (state != null) {
                    LoadingStateHelper.updateLoadState(binding.refreshLayout, adapter, state);
                }
            }
        });
    }

    /**
     * 检查网络并加载数据
     */
    protected boolean checkNetworkAndLoad() {
        // 检查网络
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            // Offline at startup, no request is made and the adapter shows its refresh-error view
            // instead.
            adapter.showRefreshError();
            return false;
        }
        // 初次刷新
        refresh();
        // Returns false on both paths; onCreate ignores the value.
        return false;
    }

    /**
     * 刷新
     */
    public void refresh() {
        // When offline, a toast is shown and the spinner is cleared, because a swipe gesture has
        // already shown the spinner and no request will follow.
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            Toast.makeText(this, ResourceUtil2.getStringByName(this, "net_unusable"), Toast.LENGTH_SHORT).show();
            binding.refreshLayout.setRefreshing(false);
            return;
        }
        // The spinner is shown before the request, and while it is shown loadMore does nothing.
        binding.refreshLayout.setRefreshing(true);
        viewModel.refresh();
    }

    public void loadMore() {
        // Skipping load-more during a refresh keeps the two requests from running at once on the
        // same ViewModel.
        if (binding.refreshLayout.isRefreshing()) {
            return;
        }
        adapter.showLoadMore();
        viewModel.loadMore();
    }

    @Override public void onClick(View v) {
        Tracker.onClick(v);
        // Clicks that ClickGuard.isFastClick flags are dropped, so a double tap cannot open two
        // search pages.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == binding.searchBar) {
            Intent intent = new Intent(this, SearchPlanetsActivity.class);
            // The current mode is forwarded under the same "for_result" key this page reads.
            intent.putExtra("for_result", forResult);
            // The four views are paired with the names "cancel", "icon", "background" and "edit"
            // for the shared-element transition, and these names must match the transition names
            // in the search page's layout.
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    new Pair<>(binding.cancelText, "cancel"),
                    new Pair<>(binding.searchIcon, "icon"),
                    new Pair<>(binding.searchBackground, "background"),
                    new Pair<>(binding.searchEdit, "edit")
            );
            // In pick mode the launcher carries the transition options and delivers the search
            // result to the callback registered in onCreate.
            if (resultLauncher != null) {
                resultLauncher.launch(intent, optionsCompat);
            }
            else {
                startActivity(intent, optionsCompat.toBundle());
            }
        }
    }

    /**
     * Finishes without setting a result, so a pick-mode caller receives RESULT_CANCELED.
     */
    @Override public void onBackPressed() {
        finish();
    }

    @Override public void trackParams(TrackParams params) {
        params.setPageName("社区列表页");
    }
}
