/*
 * A lazily loaded fragment that lists comments for the target id passed as "target_rid", with
 * pull-to-refresh, paging on scroll, and empty and try-again views. createView gets and
 * initializes the ViewModel, builds the views and listeners, reads the id and watches hasMore.
 * loadData then either shows the try-again view when offline or calls reload. Comment lists can
 * arrive from two LiveData sources, getComments and getCommentsSource. Both feed the same
 * observer, which is attached only while the fragment is visible and ends in showComments. The
 * hasMore and loadingMore fields gate the page requests made on scroll.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.community.widgets.AutoHideHelper;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.bean.UserCommentItem;
import com.galtenor.kxqp.gs.discover.circle.adapter.UserCommentAdapter;
import com.galtenor.kxqp.gs.discover.circle.list.CircleUserCommendViewModel;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.task.store.common.ScrollableLazyLoadFragment;
import com.android.app.util.resource.ViewUtils;

import java.util.List;

public class CircleUserCommentFragment extends ScrollableLazyLoadFragment
        implements View.OnClickListener {

    protected SwipeRefreshLayout refreshLayout;
    protected UserCommentAdapter adapter;

    private View rootView;
    private RecyclerView recyclerView;
    private View tryAgainView;
    private TextView emptyView;
    private TextView promptText;
    private FragmentActivity activity;

    /**
     * reload sets this back to true, and only the ViewModel's hasMore LiveData sets it to false.
     * While false, scrolling to the end requests nothing.
     */
    private boolean hasMore = true;
    private boolean loadingMore = false;
    private CircleUserCommendViewModel viewModel;
    /**
     * Stays 0 when the argument is missing, and loadComments sends no request unless the value is
     * positive.
     */
    private int targetId;

    /**
     * Shared by both comment sources, so a list from either one stops the spinner and replaces the
     * shown list.
     */
    private Observer<List<UserCommentItem>> messageObserver = new Observer<List<UserCommentItem>>() {
        @Override
        public void onChanged(@Nullable List<UserCommentItem> appList) {
            Log.d("UserCommentListFr", String.format("CircleBlogRecyclerFragme/onChanged"
                    + ":thread(%s) mAppListObserver", Thread.currentThread().getName()));
            stopRefreshing();
            showComments(appList);
        }
    };

    @Override
    protected boolean loadData() {
        Log.d("UserCommentListFr", String.format("CircleBlogRecyclerFragment/loadData:"
                        + "thread(%s)",
                Thread.currentThread().getName()));

        // When offline, no request is made. The empty view is hidden so only the try-again view
        // shows.
        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            emptyView.setVisibility(View.GONE);
            tryAgainView.setVisibility(View.VISIBLE);
        } else {
            reload();
        }
        return false;
    }

    private void reload() {
        Log.d("UserCommentListFr", String.format("CircleBlogRecyclerFragment/initData:thread(%s)",
                Thread.currentThread().getName()));
        // Resets the paging state on both sides before asking for data. The loading footer is
        // shown, hasMore is restored, the empty view is hidden and viewModel.reset() runs before
        // the first loadComments call.
        adapter.showLoading();
        hasMore = true;
        emptyView.setVisibility(View.GONE);
        viewModel.reset();
        refreshLayout.setRefreshing(true);
        loadComments();
    }

    protected void loadComments() {
        if (targetId > 0 ) {
            viewModel.loadComments(targetId);
        }
    }

    private void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) ViewUtils.findView("ptrv_refresh", rootView);
        if(ThemeColors.isDarkTheme(activity)){
            refreshLayout.setColorSchemeColors(ThemeColors.colors);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }

        recyclerView = (RecyclerView) ViewUtils.findView("listView", rootView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // This cast assumes the RecyclerView still has its default animator. Turning off change
        // animations stops updated rows from cross-fading.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        tryAgainView = ViewUtils.findView("tv_try", rootView);
        emptyView = (TextView) ViewUtils.findView("tv_no_data", rootView);
        promptText = (TextView) ViewUtils.findView("tv_prompt_text", rootView);
        adapter = new UserCommentAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // The floating view is looked up in the host activity. When it is present, AutoHideHelper
        // ties its visibility to this list's scrolling; when absent, nothing is attached.
        View eventView = activity.findViewById(R.id.iv_event);
        if (eventView != null) {
            AutoHideHelper floatingHelper = new AutoHideHelper(eventView, recyclerView);
            floatingHelper.attachScrollListener(true);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Log.d("UserCommentListFr", String.format("CircleBlogRecyclerFragment/createView:"
                + "thread(%s)", Thread.currentThread().getName()));
        activity = getActivity();
        rootView = inflater.inflate(R.layout.circle_fragment_recycler, container, false);
        viewModel = ViewModelProviders.of(this).get(CircleUserCommendViewModel.class);
        // The ViewModel is scoped to this fragment and gets its CommentApi here, before any load
        // can call it.
        viewModel.init(CommentApi.create(activity),activity);

        initViews(rootView);

        setListeners();

        readArguments();

        // Observed with the view lifecycle so the observer goes away with the view. Only a false
        // value acts; true is ignored, because reload is what restores hasMore.
        viewModel.getHasMore().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasMore) {
                Log.d("UserCommentListFr", String.format("RankingRecyclerFragment/getLoadState "
                                + "onChanged:thread(%s) hasMore(%s)",
                        Thread.currentThread().getName(),
                        hasMore));
                if (!hasMore) {
                    onHasMoreChanged(hasMore);

                }
            }

            private void onHasMoreChanged(Boolean hasMore) {
                // Writes the fragment field explicitly, since the parameter of the same name
                // shadows it.
                CircleUserCommentFragment.this.hasMore = false;
                adapter.hideLoading();
            }
        });

        return rootView;
    }

    private void readArguments() {
        // Requires arguments to be set, because getArguments is used without a null check. A
        // missing key gives 0, which disables loading.
        Bundle arguments = getArguments();
        targetId = arguments.getInt("target_rid");
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void retryLoad() {
        // Unlike reload, this does not reset the ViewModel, so when online it asks for the next
        // comments after those already loaded.
        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"),
                    Toast.LENGTH_SHORT).show();
        } else {
            loadComments();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The observers are attached on becoming visible and removed when hidden, so lists that
        // arrive while hidden are not shown. On re-attach, LiveData delivers its current value, so
        // the latest list appears once the fragment is visible again.
        viewModel.getComments().observe(this, messageObserver);
        viewModel.getCommentsSource().observe(this, messageObserver);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        viewModel.getComments().removeObserver(messageObserver);
        viewModel.getCommentsSource().removeObserver(messageObserver);
    }

    private void setListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A page is requested only when scrolling stops with the last row visible. For
                // example, with 20 items and last visible position 19, retryLoad runs.
                if (!loadingMore && hasMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    if (adapter.getItemCount() - 1 == lastPosition) {
                        retryLoad();
                        // This is set only when online, since retryLoad then requests a page. Only
                        // showComments clears it, so no more page requests follow until a list
                        // arrives.
                        loadingMore = NetworkStateUtils.isNetworkAvailable(getActivity());
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(() -> {
            // When offline, the spinner is stopped at once, because no response will arrive to
            // stop it.
            if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(),
                                "net_unusable"),
                        Toast.LENGTH_SHORT).show();
                stopRefreshing();
            } else {
                reload();
            }
        });
        tryAgainView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), ResourceUtil2.getString
                            (getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                } else {
                    // Shows the spinner and hides the try-again view before reload so the user
                    // sees the new attempt.
                    refreshLayout.setRefreshing(true);
                    tryAgainView.setVisibility(View.GONE);
                    reload();
                }
            }
        });

    }

    public void showComments(List<UserCommentItem> comments) {
        tryAgainView.setVisibility(View.GONE);
        // A null or empty list shows the empty view and is still passed to submitList, which
        // clears the rows.
        if (comments == null || comments.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            Log.d("UserCommentListFr", String.format("RankingRecyclerFragment/setNewData:"
                            + "thread(%s) appInfoList(%s)",
                    Thread.currentThread().getName(), comments.size()));
            emptyView.setVisibility(View.GONE);
            // Only the last entry is checked: if its commentId is 0 it is dropped before display.
            // For example, ids [5, 9, 0] show as [5, 9], while [0] alone becomes empty and shows
            // the empty view.
            UserCommentItem last = comments.get(comments.size() - 1);
            if (last.commentId == 0) {
                comments.remove(last);
                if (comments.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
        adapter.submitList(comments);

        // Clearing this lets the next scroll to the end request another page.
        loadingMore = false;
    }

    @Override
    public void onClick(View v) {
        // Only records the click with the tracker; it triggers no other action.
        Tracker.onClick(v);
    }
}
