/*
 * Shows a pull-to-refresh, paged list of circle messages backed by GameForumMessagesViewModel.
 * onCreate builds the views and adapter first, then gets the ViewModel, observes its load state
 * and message list, and finally starts the first refresh. refreshData and loadMore are the only
 * callers of viewModel.loadMessages: true asks for a fresh first page and false for the next page.
 * Load-state values drive both the refresh spinner and the adapter footer through
 * LoadingStateHelper, and each message list is handed to the adapter's submitList.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CircleMsgBean;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.discover.circle.adapter.CircleMsgAdapter;
import com.galtenor.kxqp.gs.discover.circle.list.GameForumMessagesViewModel;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.ui.base.adapter.MessageItemDecoration;

import java.util.List;

// 消息中心Activity
public class CircleMsgCenterActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CircleMsgAdapter adapter;
    private GameForumMessagesViewModel viewModel;

    public static void start(Context context) {
        // The context is first resolved to an Activity where possible. When it still is not one,
        // FLAG_ACTIVITY_NEW_TASK is added, because Android requires that flag to start an activity
        // from a non-activity context.
        Context c = ActivityUtils.toActivityOrContext(context);
        Intent intent = new Intent(c, CircleMsgCenterActivity.class);
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_circle_msg_center);
        StatusBarHelper.setImmersive(this);
        // initViews creates refreshLayout and adapter, which the observers and refreshData use, so
        // it must run first. refreshData also needs viewModel, so it is called last.
        initViews();
        viewModel = ViewModelProviders.of(this).get(GameForumMessagesViewModel.class);
        viewModel.getLoadState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                showLoadState(state);
            }
            private void showLoadState(Integer state) {
                // A null state is skipped so updateLoadState only ever receives a real value.
                if (state == null) {
                    return;
                }
                LoadingStateHelper.updateLoadState(refreshLayout, adapter, state);
            }
        });
        viewModel.getMessages().observe(this, new Observer<List<CircleMsgBean>>() {
            @Override
            public void onChanged( List<CircleMsgBean> messages) {
                showMessages(messages);
            }
            private void showMessages(List<CircleMsgBean> messages) {
                adapter.submitList(messages);
            }
        });
        refreshData();
    }

    @Override
    public void singleClick(View v) {

    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refresh);
        if (ThemeColors.isDarkTheme(this)) {
            refreshLayout.setColorSchemeColors(ThemeColors.colors);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }

        recyclerView = findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider is half a density-independent pixel, converted to pixels for the current
        // screen.
        int height = DensityUtil.dip2px(this, 0.5f);
        recyclerView.addItemDecoration(new MessageItemDecoration(height, getResources().getColor(R.color.dialog_divider_line)));

        adapter = new CircleMsgAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter footer's load-more callback asks for the next page. Retry restarts from the
        // first page instead of repeating the failed page.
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

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    private void refreshData() {
        // The adapter is reset to content mode and the spinner is shown before the first-page
        // request is sent.
        adapter.showContent();
        refreshLayout.setRefreshing(true);
        viewModel.loadMessages(true);
    }

    private void loadMore() {
        // Paging is skipped while a refresh is running, so a next-page request never starts here
        // during a first-page load.
        if (!refreshLayout.isRefreshing()) {
            adapter.showLoadMore();
            viewModel.loadMessages(false);
        }
    }
}
