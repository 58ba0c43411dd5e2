/*
 * Lists one category's messages with pull-to-refresh and paging, backed by
 * CommunityMessageViewModel. onCreate reads the category from the arguments, maps it to a product
 * id and marks it read. onCreateView wires the list and the refresh gestures. onViewCreated
 * subscribes to the view model's data and starts the first refresh. Refresh and load-more share
 * the SwipeRefreshLayout's refreshing flag, and load-more is skipped while a refresh is showing.
 */
package com.android.spush.ui.secondary;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.spush.MessagesHelper;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.CommunityMsgInfo;
import com.galtenor.kxqp.community.vm.CommunityMessageViewModel;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;

import java.util.List;

/**
 * @Despciption 二级消息列表
 */
public class MessagesFragment extends Fragment {

    private MessagesAdapter adapter;
    private CommunityMessageViewModel viewModel;
    private int type;
    private SwipeRefreshLayout vRefresh;
    private RecyclerView rvContent;

    /**
     * The type goes into the arguments Bundle, which the framework keeps across fragment
     * recreation, rather than into a field.
     */
    public static MessagesFragment newInstance(@MessagesActivity.MsgType int type) {
        Bundle args = new Bundle();
        args.putInt(MessagesActivity.KEY_MSG_TYPE, type);
        MessagesFragment fragment = new MessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args!=null) {
            type = args.getInt(MessagesActivity.KEY_MSG_TYPE, MessagesActivity.TYPE_REPLY);
        }

        viewModel = ViewModelProviders.of(this).get(CommunityMessageViewModel.class);
        int productId;
        // The product numbering differs from MsgType: reply (0) maps to 1, like/follow (1) maps to
        // 0, and every other value maps to 2.
        if (type == MessagesActivity.TYPE_REPLY) {
            productId = 1;
        } else if (type == MessagesActivity.TYPE_LIKE_FOLLOW) {
            productId = 0;
        } else {
            productId = 2;
        }
        viewModel.markRead(productId);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        vRefresh = view.findViewById(R.id.refresh_layout);
        if (ThemeColors.isDarkTheme(getContext())) {
            vRefresh.setColorSchemeColors(ThemeColors.primaryColor);
        } else {
            vRefresh.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        rvContent = view.findViewById(R.id.rv_content);

        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter is made for each view. The messages observer registered in onViewCreated
        // refills it.
        rvContent.setAdapter(adapter = new MessagesAdapter());
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                MessagesFragment.this.onLoadMore();
            }

            @Override
            public void onRetry() {
                // A retry after a failed load runs a full refresh rather than repeating the
                // load-more.
                MessagesFragment.this.onRefresh();
            }
        });

        vRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MessagesFragment.this.onRefresh();
            }
        });
    }

    private void onRefresh() {
        // The spinner is set here as well as by the swipe, so a programmatic refresh also raises
        // the flag that onLoadMore checks.
        vRefresh.setRefreshing(true);
        viewModel.loadMessages(true);
    }

    private void onLoadMore() {
        // Returns early while a refresh is in flight, so a page request cannot interleave with a
        // reload from the first page.
        if (vRefresh.isRefreshing()) {
            return;
        }
        adapter.showLoadMore();
        viewModel.loadMessages(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bound to the view lifecycle, so a recreated view does not stack duplicate observers.
        // Each non-null value goes to LoadingStateHelper with the refresh layout and adapter,
        // which updates their loading state.
        viewModel.getUnreadCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != null) {
                    LoadingStateHelper.updateLoadState(vRefresh, adapter, integer);
                }
            }
        });
        viewModel.getMessages().observe(getViewLifecycleOwner(), new Observer<List<CommunityMsgInfo>>() {
            @Override
            public void onChanged(List<CommunityMsgInfo> list) {
                // The list replaces the adapter's data, and DiffUtil works out the row changes.
                adapter.submitList(list);
            }
        });
        // The first load is started only after both observers are attached.
        onRefresh();
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
        // On every pause, after the framework's own pause, MessagesHelper is asked to run its
        // community unread check.
        MessagesHelper.getInstance(getContext()).triggerCommunityUnreadCheck();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
