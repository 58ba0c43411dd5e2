/*
 * Lists communities in a two-column grid with pull-to-refresh, loaded through
 * PersonalCommunitiesViewModel. onCreate runs its steps in a fixed order. parseIntent sets
 * fromResult before any click can read it, and initViews creates the adapter and swipeRefresh
 * before observeViewModel and loadData use them. Tapping a community either returns it to the
 * caller or opens its detail page, depending on the "for_result" extra.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.CommunitiesAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.adapter.base.OnRetryListener;
import com.galtenor.kxqp.community.adapter.helper.DefaultSpanSizeLookupHelper;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.vm.PersonalCommunitiesViewModel;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class PersonalCommunitiesActivity extends BaseTrackActivity {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    private CommunitiesAdapter adapter;

    private PersonalCommunitiesViewModel viewModel;
    /**
     * False when the intent is null or has no "for_result" extra, and then taps open the detail
     * page.
     */
    private boolean fromResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(PersonalCommunitiesViewModel.class);

        setContentView(R.layout.activity_communities);
        StatusBarHelper.applyStatusBar(this);
        parseIntent();
        initViews();
        observeViewModel();
        loadData();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            fromResult = intent.getBooleanExtra("for_result", false);
        }
    }

    private void initViews() {
        ToolbarView toolbarView = findViewById(R.id.v_toolbar);
        // Fills the community_more format string with the community name from CommunityHelper2.
        toolbarView.setTitle(String.format(getString(R.string.community_more), CommunityHelper2.getCommunityName()));

        swipeRefresh = findViewById(R.id.v_refresh);
        // Uses the theme colour when theming is on; otherwise it falls back to a fixed green.
        if (ThemeColors.isThemeEnabled(this)) {
            swipeRefresh.setColorSchemeColors(ThemeColors.themeColor);
        } else {
            swipeRefresh.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        recyclerView = findViewById(R.id.rv_content);
        adapter = new CommunitiesAdapter();
        // Only retry and item-click listeners are registered below, with no load-more listener, so
        // refreshData is the only way data is fetched.
        adapter.noLoadMore();
        adapter.setItemClickListener(new OnItemClickListener2<Community>() {
            @Override
            public void onClick(int position, Community data) {
                // when opened for a result, hand the picked community back instead of opening it
                if (fromResult) {
                    Intent intent = new Intent();
                    // putExtra accepts an object only as Parcelable or Serializable, so Community
                    // must be one of them for this call to compile.
                    intent.putExtra("key_community", data);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    CommunityDetailActivity.start(PersonalCommunitiesActivity.this, data.id);
                }
            }
        });

        // The last argument is the grid's span count, giving two columns.
        recyclerView.setLayoutManager(DefaultSpanSizeLookupHelper.createGridManager(this, adapter, 2));
        adapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                refreshData();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void observeViewModel() {
        viewModel.getData().observe(this, new Observer<List<Community>>() {
            @Override
            public void onChanged(List<Community> communities) {
                adapter.submitList(communities);
            }
        });

        viewModel.getLoadState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer code) {
                if (code != null) {
                    LoadingStateHelper.updateLoadState(swipeRefresh, adapter, code);
                }
            }
        });
    }

    /**
     * Offline, it shows the adapter's error view so the empty screen offers a retry. The false
     * return value is not used by onCreate.
     */
    protected boolean loadData() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            adapter.showRefreshError();
        } else {
            refreshData();
        }
        return false;
    }

    /**
     * Offline, it shows a toast and stops the spinner. Online, it shows the spinner before asking
     * the view model to load, so the load-state observer can later clear it.
     */
    public void refreshData() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "net_unusable"), Toast.LENGTH_SHORT).show();
            swipeRefresh.setRefreshing(false);
        } else {
            swipeRefresh.setRefreshing(true);
            viewModel.loadData();
        }
    }

    @Override
    public void trackParams(TrackParams p) {
        p.setPageName("更多社区页");
    }
}
