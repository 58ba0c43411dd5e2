/*
 * Shows a paged list of replies for one rid in a swipe-refresh RecyclerView, backed by
 * PersonalArticleReplyViewModel. onCreate asks the view model to load replies for the rid from the
 * arguments. onViewCreated builds the views, then binds the adapter to the view model's items and
 * page state. It also forwards like changes from LikeStateManager and deletions from
 * CommunityStatusHub to the view model, so the list changes in place without a reload.
 * Pull-to-refresh, the error retry and loadData all go through refreshData, which checks the
 * activity and the network first.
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
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.vm.PersonalArticleReplyViewModel;
import com.galtenor.kxqp.community.widgets.AutoHideHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class PersonalArticleReplyFragment extends BaseTrackFragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private MultiAdapter adapter;

    private PersonalArticleReplyViewModel viewModel;

    /**
     * Stores rid under "key_rid", the same key onCreate reads back. The value 3 is handed to
     * BaseTrackFragment unchanged.
     */
    public static PersonalArticleReplyFragment newInstance(int rid) {
        PersonalArticleReplyFragment fragment = new PersonalArticleReplyFragment();
        Bundle args = new Bundle();
        args.putInt("key_rid", rid);
        fragment.setArguments(args);
        fragment.setVisibleType(3);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shared with the hosting activity
        viewModel = ViewModelProviders.of(requireActivity()).get(PersonalArticleReplyViewModel.class);

        // Arguments are null only when the fragment was built without newInstance. In that case no
        // load is started here.
        Bundle args = getArguments();
        if (args != null) {
            // Runs on every onCreate, including after the fragment is recreated, so loadReplies
            // can be called more than once for the same rid.
            int rid = args.getInt("key_rid");
            viewModel.loadReplies(rid);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    protected void initViews(View view) {
        FragmentActivity activity = getActivity();
        swipeRefresh = view.findViewById(R.id.v_refresh);
        swipeRefresh.setColorSchemeColors(ThemeColors.getThemeColors());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        recyclerView = view.findViewById(R.id.rv_content);
        // Uses a MultiAdapter subclass only to swap in the middle-aligned error layout. Everything
        // else is the base adapter's behaviour.
        adapter = new MultiAdapter() {
            @Override
            protected int getErrorLayoutRes() {
                return R.layout.view_load_error_middle;
            }
        };
        // The helper receives the adapter as well as the activity, so the layout manager is built
        // for this adapter's items.
        recyclerView.setLayoutManager(MultiSpanSizeLookupHelper.createLinearManager(activity, adapter));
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

        // The adapter must be set after the layout manager and listeners, so the first bind
        // already has both.
        recyclerView.setAdapter(adapter);

        // ties the activity's event button to the list scrolling
        View fb = activity.findViewById(R.id.iv_event);
        // The event button exists only in some host layouts. When findViewById returns null,
        // auto-hide is skipped.
        if (fb != null) {
            AutoHideHelper autoHideHelper = new AutoHideHelper(fb, recyclerView);
            autoHideHelper.enable();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Observers use the view's lifecycle rather than the fragment's. When the view is
        // destroyed and rebuilt they are dropped and re-added once, instead of piling up.
        LifecycleOwner owner = getViewLifecycleOwner();
        viewModel.getItems().observe(owner, new Observer<List<AdapterItem>>() {
            @Override
            public void onChanged(List<AdapterItem> adapterModelItems) {
                adapter.submitList(adapterModelItems);
            }
        });

        viewModel.getPageState().observe(owner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                // Null states are skipped. Any other code is passed to LoadingStateHelper, which
                // drives both the refresh spinner and the adapter.
                if (code != null) {
                    LoadingStateHelper.updateLoadState(swipeRefresh, adapter, code);
                }
            }
        });

        // Article likes and reply likes arrive on separate streams but both end in the same
        // updateLikeStatus call.
        LikeStateManager.getInstance(getContext())
                .getArticleLikeData()
                .observeWhileAlive(owner, new Observer<LikeStatus>() {
                    @Override
                    public void onChanged(LikeStatus likeModel) {
                        viewModel.updateLikeStatus(likeModel);
                    }
                });

        LikeStateManager.getInstance(getContext())
                .getReplyLikeData()
                .observeWhileAlive(owner, new Observer<LikeStatus>() {
                    @Override
                    public void onChanged(LikeStatus likeModel) {
                        viewModel.updateLikeStatus(likeModel);
                    }
                });

        // The value emitted by getDeletedCommentId is treated as the id of a top-level reply to drop from
        // the list. Null is ignored.
        CommunityStatusHub.getInstance()
                .getDeletedCommentId()
                .observeWhileAlive(owner, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer replyId) {
                        if (replyId != null) {
                            viewModel.removeTopReply(replyId);
                        }
                    }
                });

        // The value emitted by getDeletedReplyId is treated as the id of a sub-reply to drop. Null is
        // ignored.
        CommunityStatusHub.getInstance()
                .getDeletedReplyId()
                .observeWhileAlive(owner, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer subReplyId) {
                        if (subReplyId != null) {
                            viewModel.removeSubReply(subReplyId);
                        }
                    }
                });
    }

    /**
     * Returns without effect once the activity is finished. Offline, it shows a toast and clears
     * the spinner so a pull gesture does not leave it spinning. Online, it turns the spinner on
     * before calling refresh, so loadMoreData sees isRefreshing() and does not start a page load
     * during the refresh.
     */
    public void refreshData() {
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

    public void loadMoreData() {
        // A load-more request that arrives while a refresh is running is dropped, not queued.
        if (!swipeRefresh.isRefreshing()) {
            adapter.showLoadMore();
            viewModel.loadMore();
        }
    }

    /**
     * Offline, it shows the adapter's error view with its retry button instead of a toast, so an
     * empty first screen still offers a way to retry. Every path returns false.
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
        p.setTabName("帖子回复tab");
    }
}
