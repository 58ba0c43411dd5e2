/*
 * Shows a user's published articles as a swipe-refreshable, paged list with video autoplay. In
 * onCreate, the rid argument is passed to a view model scoped to the host activity. onViewCreated
 * then builds the views and observes the item list, page state, like events and article status
 * events with the view lifecycle owner. The first load comes through loadData, which, like swipe
 * and retry, goes through refresh, while loadMore is triggered when the adapter reaches the end of
 * the list. Like and status events are passed to the view model so it can change the affected
 * items.
 */
package com.galtenor.kxqp.community.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper;
import com.galtenor.kxqp.community.track.BaseTrackFragment;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.vm.PersonalArticlesViewModel;
import com.galtenor.kxqp.community.widgets.AutoHideHelper;
import com.galtenor.kxqp.community.widgets.VideoRecyclerView;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * describe : 个人主页 主题
 */
public class PersonalArticleFragment extends BaseTrackFragment {
    private SwipeRefreshLayout refreshLayout;
    private VideoRecyclerView recyclerView;
    private MultiAdapter adapter;

    private PersonalArticlesViewModel viewModel;

    /**
     * Stores rid in the arguments so it survives fragment recreation; visible type 3 is handed to
     * the base class as is.
     */
    public static PersonalArticleFragment newInstance(int rid) {
        PersonalArticleFragment fragment = new PersonalArticleFragment();
        Bundle args = new Bundle();
        args.putInt("key_rid", rid);
        fragment.setArguments(args);
        fragment.setVisibleType(3);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so any fragment in the same activity that asks for this class
        // shares this instance and its items.
        viewModel = ViewModelProviders.of(requireActivity())
                .get(PersonalArticlesViewModel.class);
        Bundle args = getArguments();
        // Without arguments, loadArticles is never called.
        if (args != null) {
            int rid = args.getInt("key_rid");
            viewModel.loadArticles(rid);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_video, container, false);
    }

    protected void initViews(View rootView) {
        FragmentActivity activity = getActivity();
        refreshLayout = rootView.findViewById(R.id.v_refresh);
        refreshLayout.setColorSchemeColors(ThemeColors.getThemeColor());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PersonalArticleFragment.this.refresh();
            }
        });
        recyclerView = rootView.findViewById(R.id.rv_content);
        // Only the error layout resource is overridden; the rest of MultiAdapter's behaviour is
        // left as is.
        adapter = new MultiAdapter() {
            @Override
            protected int getErrorLayoutRes() {
                return R.layout.view_load_error_middle;
            }
        };
        recyclerView.setLayoutManager(MultiSpanSizeLookupHelper.createLinearManager(activity, adapter));
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                PersonalArticleFragment.this.loadMore();
            }

            @Override
            public void onRetry() {
                PersonalArticleFragment.this.refresh();
            }
        });
        recyclerView.setAdapter(adapter);

        // 发布按钮自动隐藏
        View eventView = activity.findViewById(R.id.iv_event);
        // The button is looked up in the host activity, not in this fragment's layout, and may be
        // absent, in which case no auto-hide is set up.
        if (eventView != null) {
            new AutoHideHelper(eventView, recyclerView).enable();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // All observers below use the view lifecycle owner, so they are removed when the view is
        // destroyed, and a recreated view does not add a second set.
        LifecycleOwner owner = getViewLifecycleOwner();
        // 自动播放
        owner.getLifecycle().addObserver(recyclerView);
        viewModel.getItems().observe(owner, new Observer<List<AdapterItem>>() {
            @Override
            public void onChanged(List<AdapterItem> members) {
                // The count is read before submitList, so it reflects the old list. For example,
                // an empty adapter receiving its first page gets an immediate playback check,
                // while a list that already had rows gets the delayed one.
                boolean notEmpty = adapter.getItemCount() > 0;
                adapter.submitList(members);
                // 进入播放
                if (isVisible) {
                    if (notEmpty) {
                        recyclerView.postCheckDelayed();
                    } else {
                        recyclerView.postCheck();
                    }
                }
            }
        });
        viewModel.getPageState().observe(owner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                if (state == null) {
                    return;
                }
                // Null states are skipped above; any other state updates the spinner and the
                // adapter together.
                LoadingStateHelper.updateLoadState(refreshLayout, adapter, state);
            }
        });
        // 点赞
        LikeStateManager.getInstance(getContext())
                .getArticleLikeData()
                .observeWhileAlive(owner, new Observer<LikeStatus>() {
                    @Override
                    public void onChanged(LikeStatus likeStatus) {
                        viewModel.updateArticleLike(likeStatus);
                    }
                });
        // 取消点赞
        LikeStateManager.getInstance(getContext())
                .getCommentLikeData()
                .observeWhileAlive(owner, new Observer<LikeStatus>() {
                    @Override
                    public void onChanged(LikeStatus likeStatus) {
                        viewModel.cancelArticleLike(likeStatus);
                    }
                });
        // 加精事件
        CommunityStatusHub.getInstance()
                .getDigestStatus()
                .observe(owner, new Observer<ArticleStatus>() {
                    @Override
                    public void onChanged(ArticleStatus articleStatus) {
                        // Digest changes are applied with updateArticleStatus, while deletions
                        // below go through refreshArticleStatus.
                        viewModel.updateArticleStatus(articleStatus);
                    }
                });
        // 删除
        CommunityStatusHub.getInstance()
                .getDeleteStatus()
                .observe(owner, new Observer<ArticleStatus>() {
                    @Override
                    public void onChanged(ArticleStatus articleStatus) {
                        viewModel.refreshArticleStatus(articleStatus);
                    }
                });
    }

    /**
     * Does nothing once the host activity is finishing. Offline, it shows a toast and clears the
     * spinner; online, it shows the spinner and reloads through the view model.
     */
    public void refresh() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(activity, "net_unusable") , Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(true);
            viewModel.refresh();
        }
    }

    public void loadMore() {
        // Ignored during a refresh, so a next-page request never overlaps the first-page reload.
        if (!refreshLayout.isRefreshing()) {
            adapter.showLoadMore();
            viewModel.loadMore();
        }
    }

    /**
     * First-load hook: it returns false when the activity is finishing, shows the adapter's error
     * view when offline (whose retry calls refresh), and otherwise refreshes; the result is always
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
            refresh();
        }
        return false;
    }

    @Override
    public void trackParams(TrackParams params) {
        // Only the tab name is set for tracking; this fragment sets no page name.
        params.setTabName("帖子发布tab");
    }
}
