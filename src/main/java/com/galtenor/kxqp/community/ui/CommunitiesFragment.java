/*
 * Shows the same community grid as a tab inside a parent fragment, always in browse mode: tapping
 * a community opens its detail page, and the search bar opens SearchPlanetsActivity without asking
 * for a result. The ViewModel and the visibility tracker are created in onCreate and outlive the
 * view. The binding, adapter and FloatingHelper are rebuilt by initViews each time a view is
 * created, and the LiveData observers are tied to the view lifecycle. Loading starts from the
 * loadData override, refreshData and loadMoreData drive the ViewModel, and the tracker reads the
 * ViewModel's total when tracking parameters are filled.
 */
package com.galtenor.kxqp.community.ui;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.databinding.FragmentCommunitiesBinding;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.CommunitiesAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.adapter.helper.DefaultSpanSizeLookupHelper;
import com.galtenor.kxqp.community.route.DestinationKeyProvider;
import com.galtenor.kxqp.community.track.BaseTrackFragment;
import com.galtenor.kxqp.community.helper.FloatingHelper;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.listerner.PickerSelectListener;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.vm.CommunitiesViewModel;
import com.galtenor.kxqp.gs.helper.ViewVisibilityTracker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * 游戏社区列表
 */
public class CommunitiesFragment extends BaseTrackFragment implements View.OnClickListener, DestinationKeyProvider {
    private FragmentCommunitiesBinding binding;
    private CommunitiesAdapter adapter;
    private CommunitiesViewModel viewModel;
    private FloatingHelper floatingHelper;
    private ViewVisibilityTracker trackHelper;

    public static CommunitiesFragment newInstance() {
        CommunitiesFragment f = new CommunitiesFragment();
        f.setVisibleType(3);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the fragment rather than to its view, so every recreated view is served by the
        // same ViewModel and its data.
        viewModel = ViewModelProviders.of(this).get(CommunitiesViewModel.class);
        // Created once here; initViews binds it again to each new view.
        trackHelper = new ViewVisibilityTracker();
    }

    @Nullable @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated without being attached to the container, as the false argument
        // requires.
        binding = FragmentCommunitiesBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because the observers set up in observeViewModel push into the
        // adapter it creates.
        initViews();
        observeViewModel();
    }

    private void initViews() {
        binding.searchBar.setOnClickListener(this);

        // 刷新SwipeRefreshLayout
        binding.refreshLayout.setColorSchemeColors(ThemeColors.getColors());
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                refreshData();
            }
        });

        // Unlike the activity, no pick-mode flag is passed, and taps below always open the detail
        // page.
        adapter = new CommunitiesAdapter();
        adapter.setItemClickListener(new OnItemClickListener2<Community>() {
            @Override public void onClick(int position, @NonNull Community community) {
                CommunityDetailActivity.start(getContext(), community.id);
            }
        });
        binding.contentList.setLayoutManager(DefaultSpanSizeLookupHelper.createGridManager(getContext(), adapter, 2));
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override public void onLoadMore() {
                loadMoreData();
            }

            @Override public void onRetry() {
                refreshData();
            }
        });

        binding.contentList.setAdapter(adapter);

        // exposure() calls setupTopView on this helper, so exposure depends on initViews having
        // run first.
        floatingHelper = new FloatingHelper(binding.contentList, getViewLifecycleOwner(), 40);

        // The tracker calls this supplier to read the current item total; it goes through
        // getCount, so a missing ViewModel yields 0.
        trackHelper.bindView(binding.refreshLayout, new Function0<Integer>() {
            @Override public Integer invoke() {
                return getCount();
            }
        });
    }

    private int getCount() {
        // Falls back to 0 when the ViewModel has not been created yet.
        return viewModel != null ? viewModel.getTotal() : 0;
    }

    private void observeViewModel() {
        // With the view lifecycle owner, these observers are removed when the view is destroyed,
        // so a recreated view does not collect duplicate observers that feed an old adapter.
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        viewModel.getItems().observe(lifecycleOwner, new Observer<List<Community>>() {
            @Override public void onChanged(List<Community> communities) {
                submitCommunities(communities);
            }

            private void submitCommunities(List<Community> communities) {
                adapter.submitList(communities);
            }
        });
        viewModel.getPageState().observe(lifecycleOwner, new Observer<Integer>() {
            @Override public void onChanged(Integer state) {
                updateState(state);
            }

            private void updateState(Integer state) {
                // A null state is skipped, which leaves the refresh indicator and the adapter
                // unchanged.
                if (state != null) {
                    LoadingStateHelper.updateLoadState(binding.refreshLayout, adapter, state);
                }
            }
        });
    }

    /**
     * 加载数据
     */
    @Override protected boolean loadData() {
        // 检查网络
        if (!NetworkStateUtils.isNetworkConnected(getContext())) {
            // Offline on the first load, no request is made and the adapter shows its
            // refresh-error view; the method returns false on both paths.
            adapter.showRefreshError();
            return false;
        }
        refreshData();
        return false;
    }

    private void refreshData() {
        Context context = getContext();
        // A null context means the fragment is detached, and a finished host activity is skipped
        // too, so no toast or request is made for a page that is going away.
        if (context == null || ActivityUtils.isContextFinished(context)) {
            return;
        }

        // 检查网络
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            Toast.makeText(context, ResourceUtil2.getStringByName(context, "net_unusable"), Toast.LENGTH_SHORT).show();
            // The spinner is cleared because a swipe may already have shown it and no request will
            // follow.
            binding.refreshLayout.setRefreshing(false);
            return;
        }
        // Shown before the request, so loadMoreData stays idle until the spinner is cleared.
        binding.refreshLayout.setRefreshing(true);
        viewModel.refresh();
    }

    private void loadMoreData() {
        // Skipping load-more while refreshing keeps the two requests from running at once on the
        // same ViewModel.
        if (binding.refreshLayout.isRefreshing()) {
            return;
        }
        adapter.showLoadMore();
        viewModel.loadMore();
    }

    /**
     * Runs after the base exposure handling: it calls floatingHelper.setupTopView, applies the
     * status bar setup again for this tab, and passes -1 to a parent that implements
     * PickerSelectListener.
     */
    @Override public void exposure() {
        super.exposure();
        floatingHelper.setupTopView();
        StatusBarHelper.setup(getContext());
        Fragment nav = getParentFragment();
        if (nav instanceof PickerSelectListener) {
            ((PickerSelectListener) nav).onSelect(-1);
        }
    }

    @Override public void onClick(View v) {
        Tracker.onClick(v);
        // Clicks that ClickGuard.isFastClick flags are ignored, so a double tap cannot open the
        // search page twice.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == binding.searchBar) {
            // requireActivity throws if the fragment is not attached to an activity.
            final FragmentActivity context = requireActivity();
            // No "for_result" extra is added here, unlike in CommunitiesActivity, and the search
            // is started without waiting for a result.
            Intent intent = new Intent(context, SearchPlanetsActivity.class);
            // Uses the platform ActivityOptions and android.util.Pair, with the same four
            // shared-element names as the activity.
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(context,
                    Pair.create(binding.cancelText, "cancel"),
                    Pair.create(binding.searchIcon, "icon"),
                    Pair.create(binding.searchBackground, "background"),
                    Pair.create(binding.searchEdit, "edit")
            );
            startActivity(intent, options.toBundle());
        }
    }

    @Override public void trackParams(TrackParams params) {
        params.setTabName("全部tab");
        // Added after the tab name so the tracker can put its own visibility data into the same
        // params.
        trackHelper.fillParams(params);
    }

    @Override public String getDestinationKey() {
        return "planets";
    }
}
