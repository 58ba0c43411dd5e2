/*
 * Shows the user's own communities as a paged grid with pull-to-refresh, backed by a
 * PersonalCommunityViewModel that belongs to this fragment. onViewCreated builds the views, then
 * feeds the adapter from the view model's items, page state and empty state. Refresh, retry and
 * loadData all go through refreshData. Load-more calls the view model only when no refresh spinner
 * is showing.
 */
package com.galtenor.kxqp.community.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper;
import com.galtenor.kxqp.community.track.BaseTrackFragment;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.vm.PersonalCommunityViewModel;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class PersonalCommunitiesFragment extends BaseTrackFragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private MultiAdapter adapter;

    private PersonalCommunityViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment rather than its activity, so each instance has its own data and
        // paging state.
        viewModel = ViewModelProviders.of(this).get(PersonalCommunityViewModel.class);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    protected void initViews(View view) {
        FragmentActivity activity = getActivity();
        // When the fragment is not attached, it returns before any view, listener or adapter is
        // set up.
        if (activity == null) {
            return;
        }
        swipeRefresh = view.findViewById(R.id.v_refresh);
        swipeRefresh.setColorSchemeColors(ThemeColors.getThemeColors());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        recyclerView = view.findViewById(R.id.rv_content);
        adapter = new MultiAdapter();
        adapter.bindLifecycle(this);
        // The quad grid manager is built from the adapter, so the helper can size spans for each
        // item type.
        recyclerView.setLayoutManager(MultiSpanSizeLookupHelper.createQuadGridManager(activity, adapter));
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        LifecycleOwner owner = getViewLifecycleOwner();
        viewModel.getItems().observe(owner, new Observer<List<AdapterItem>>() {
            @Override
            public void onChanged(List<AdapterItem> adapterModelItems) {
                adapter.submitList(adapterModelItems);
            }
        });

        viewModel.getPageState().observe(owner, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer code) {
                if (code != null) {
                    LoadingStateHelper.updateLoadState(swipeRefresh, adapter, code);
                }
            }
        });

        // Null emissions are skipped. The Boolean is passed unchanged to setupLoadMoreEnable.
        viewModel.getEmptyState().observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean empty) {
                if (empty != null) {
                    adapter.setupLoadMoreEnable(empty);
                }
            }
        });
    }

    /**
     * Returns without effect when the activity is finished. Offline, it shows a toast and clears
     * the spinner. Online, it sets the spinner before refresh, which blocks loadMoreData until the
     * page state clears it.
     */
    protected void refreshData() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(activity, "net_unusable"), Toast.LENGTH_SHORT).show();
            swipeRefresh.setRefreshing(false);
        } else {
            swipeRefresh.setRefreshing(true);
            viewModel.refresh();
        }
    }

    protected void loadMoreData() {
        // While the refresh spinner shows, the request is dropped, so refresh and load-more never
        // start together from here.
        if (!swipeRefresh.isRefreshing()) {
            adapter.showLoadMore();
            viewModel.loadMore();
        }
    }

    /**
     * Offline, it shows the adapter error view so the first screen has a retry. Every path returns
     * false.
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

    @Override
    public void trackParams(TrackParams p) {
        p.setTabName("我的tab");
    }
}
