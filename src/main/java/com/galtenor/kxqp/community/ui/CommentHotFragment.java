/*
 * Shows a pull-to-refresh, paged list of hot comments, backed by one of two activity-scoped view
 * models chosen by the hotType argument: 0 picks the recommend model and any other value the
 * realtime one. Swipe, retry and load-more events from the layout and adapter call refreshData or
 * loadMoreData, which ask the view model to load. The model's comments and load state then flow
 * back into the adapter through observers set in onViewCreated. Item gestures go through
 * commentListener, which opens screens, records tracking events and, after a login check, forwards
 * likes or opens the more-actions sheet. A successful login result triggers a fresh reload.
 */
package com.galtenor.kxqp.community.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.AppCommentHotAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.helper.CommentActionHelper2;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.vm.AppCommentHotViewModel;
import com.galtenor.kxqp.community.vm.AppCommentsRealtimeViewModel;
import com.galtenor.kxqp.community.vm.AppCommentsRecommendViewModel;
import com.galtenor.kxqp.community.widgets.AppCommentHotView;
import com.galtenor.kxqp.community.widgets.dialog.ShareCommentDialog;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import java.util.List;

/**
 * Describe:查看全部热评
 * @see {@link AppCommentsRecommendViewModel} / {@link AppCommentsRealtimeViewModel}
 */
public class CommentHotFragment extends LazyLoadFragment {

    /**
     * Set from getActivity() in createView before initViews runs, because initViews and the item
     * callbacks use it for the theme check, the layout manager and starting activities.
     */
    private Context context;
    /**
     * Created in initViews; the observers in onViewCreated dereference it, so the view must be
     * built before they receive data.
     */
    private AppCommentHotAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * 0 selects the recommend list and any other value the realtime list; read from the arguments
     * in onCreate and also handed to the adapter.
     */
    private int hotType = 0;
    /**
     * Built lazily by getCommentHelper the first time a verified user opens the more-actions menu,
     * then reused.
     */
    private CommentActionHelper2 commentHelper;
    /**
     * Obtained in onCreate from the activity's provider, so other fragments in the same activity
     * that request the same class see the same comments and load state.
     */
    private AppCommentHotViewModel viewModel;

    public int getHotType() {
        return hotType;
    }

    public static CommentHotFragment newRecommendInstance() {
        return newInstance(0);
    }

    public static CommentHotFragment newRealtimeInstance() {
        return newInstance(1);
    }

    /**
     * The type goes into the arguments under "key_hot_type" rather than only a field, because
     * fragment arguments are kept when the system recreates the fragment.
     */
    private static CommentHotFragment newInstance(int hotType) {
        CommentHotFragment fragment = new CommentHotFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("key_hot_type", hotType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            hotType = arguments.getInt("key_hot_type");
        }

        // Only 0 maps to the recommend model; an unexpected value such as 2 falls through to the
        // realtime model.
        if (hotType == 0) {
            viewModel = ViewModelProviders.of(requireActivity()).get(AppCommentsRecommendViewModel.class);
        } else {
            viewModel = ViewModelProviders.of(requireActivity()).get(AppCommentsRealtimeViewModel.class);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PageDes pageDes = CommunityTrackHelper.getPageDes(this);

        // Observers are bound to the view lifecycle, so they detach when the view is destroyed and
        // get the latest value again when it is recreated.
        viewModel.getComments().observe(getViewLifecycleOwner(), new Observer<List<AppComment>>() {
            @Override
            public void onChanged(List<AppComment> list) {
                //update exposure; 位置从需要从1开始
                if (null != list && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        AppComment item = list.get(i);
                        item.setupExposure(pageDes, i + 1);
                    }
                }
                // A null or empty list skips the exposure loop but is still passed to the adapter,
                // leaving its handling there.
                adapter.submitList(list);
            }
        });
        viewModel.getLoadState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer loadState) {
                if (loadState == null) return;
                // On load state 1 the adapter's tracking helper is refreshed with the current page
                // descriptor and trackers before the spinner and footer are updated.
                if (loadState == 1) {
                    //刷新埋点helper
                    adapter.updateCommentHelper(CommunityTrackHelper.getPageDes(CommentHotFragment.this), exposure, mViewTrackerRxBus, mCompositeDisposable);
                }
                // Every non-null state, including 1, goes to LoadingStateHelper together with the
                // refresh layout and the adapter.
                LoadingStateHelper.updateLoadState(refreshLayout, adapter, loadState);
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_comment_hot, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Must run after context is set; it wires the swipe gesture and the adapter's retry and
     * load-more hooks to the same refreshData and loadMoreData paths used elsewhere.
     */
    protected void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.ptrv_refresh);
        // The spinner uses the theme colour when theming is enabled, otherwise a fixed green.
        if (ThemeColors.isThemeEnabled(context)) {
            refreshLayout.setColorSchemeColors(ThemeColors.themeColor);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        recyclerView = rootView.findViewById(R.id.rv_comments);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives commentListener and the hot type, so item views report gestures
        // back into this fragment.
        adapter = new AppCommentHotAdapter(commentListener, hotType);
        adapter.updateCommentHelper(CommunityTrackHelper.getPageDes(this), exposure, mViewTrackerRxBus, mCompositeDisposable);
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            // A retry from the list performs a full reload, not another page request.
            @Override
            public void onRetry() {
                refreshData();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Offline, the user gets a toast and any running spinner is stopped; online, the spinner is
     * shown before load(true), so loadMoreData sees isRefreshing and skips while the reload is
     * under way.
     */
    public void refreshData() {
        Context context = getContext();
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(context, "net_unusable"), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(true);
            viewModel.load(true);
        }
    }

    /**
     * Skipped while a full refresh is running, so a page append cannot interleave with a reload;
     * otherwise the footer shows loading and load(false) asks for the next page.
     */
    public void loadMoreData() {
        if (!refreshLayout.isRefreshing()) {
            adapter.showLoadMore();
            viewModel.load(false);
        }
    }

    /**
     * Receives gestures from the hot comment item views; each handler performs its navigation or
     * action and reports a click or content event through CommunityTrackHelper.
     */
    private final AppCommentHotView.HotCommentCallback commentListener = new AppCommentHotView.HotCommentCallback() {

        @Override
        public void onCommentClick(AppComment comment) {
            // Opens the commented app's detail page, then logs both the app-info click and a
            // comment-detail content event.
            AppDetailActivity.start(context, comment.getPkgName(), "other");
            CommunityTrackHelper.ClickTracker.trackAppInfoClick(CommentHotFragment.this,
                    0, comment.getPkgName());
            CommunityTrackHelper.DetailContentTracker.reportCommentDetail(comment);
        }

        @Override
        public void onCommentLongClick(AppComment comment) {
            // Opens the author's personal home by rid; nothing happens when the comment is null or
            // the context is finished.
            if (comment != null && !ActivityUtils.isContextFinished(context)) {
                int rid = comment.getRid();
                PersonalHomeActivity.start(context, rid);
                CommunityTrackHelper.ClickTracker.trackAvatarBottomClick(CommentHotFragment.this,
                        comment.id, comment.getPkgName(), rid);
            }

        }

        @Override
        public void onAvatarClick(AppComment comment) {
            // Opens the author's personal home by rid and records an avatar click with the comment
            // id and package.
            int rid = comment.getRid();
            PersonalHomeActivity.start(context, rid);
            CommunityTrackHelper.ClickTracker.trackAvatarClick(CommentHotFragment.this,
                    comment.id, comment.getPkgName(), rid);
        }

        @Override
        public void onReplyCountClick(AppComment comment) {
            openCommentDetail(comment);
            CommunityTrackHelper.ClickTracker.trackReviewEntryClick(CommentHotFragment.this,
                    comment.id, comment.getPkgName());
            CommunityTrackHelper.DetailContentTracker.reportReview(comment);
        }

        @Override
        public void onLikeOperate(AppComment comment, int action) {
            // The action reaches the view model only when checkLogin passes; the click is tracked
            // either way, even when login is requested instead.
            if (checkLogin()) {
                viewModel.handleAction(comment.id, action);
            }
            CommunityTrackHelper.ClickTracker.trackExposeActionClick(CommentHotFragment.this,
                    action, comment.id, comment.getPkgName());
        }

        @Override
        public void onContentClick(AppComment comment) {
            openCommentDetail(comment);
            CommunityTrackHelper.DetailContentTracker.reportReview(comment);
        }

        @Override
        public void onOperateClick(AppComment comment) {
            // The more-actions sheet is shown only to a verified user; the click is tracked
            // regardless.
            if (checkLogin()) {
                getCommentHelper().showMoreActions(comment);
            }
            CommunityTrackHelper.ClickTracker.trackReviewMoreClick(CommentHotFragment.this,
                    comment.id, comment.getPkgName());
        }
    };

    /**
     * Created once and reused. Its callbacks route deletion to the view model by position, sharing
     * to ShareCommentDialog, detail opening to openCommentDetail, and comment editing to the
     * publish screen with request code 1001.
     */
    private CommentActionHelper2 getCommentHelper() {
        if (commentHelper == null) {
            commentHelper = new CommentActionHelper2(getActivity(), new CommentActionHelper2.CommentActionCallback() {
                @Override
                public void onCommentDeleted(int position) {
                    // Removal goes through the view model, not the adapter, using the position the
                    // helper reports.
                    viewModel.removeComment(position);
                }

                @Override
                public void onReplyDeleted(int type) {

                }

                @Override
                public void onEditReply(AppComment.AppCommentReply bean) {
                    //暂不支持编辑回复
                }

                @Override
                public void onShareComment(AppComment comment) {
                    ShareCommentDialog.show(CommentHotFragment.this, comment, false);
                }

                @Override
                public void onOpenDetail(AppComment comment) {
                    openCommentDetail(comment);
                    CommunityTrackHelper.DetailContentTracker.reportReview(comment);
                }

                @Override
                public void onEditComment(AppComment comment) {
                    // Editing needs the comment, its appInfo and a live activity; otherwise the
                    // request is dropped without feedback.
                    if (comment != null && comment.appInfo != null && !ActivityUtils.isActivityFinished(getActivity())) {
                        PublishCommentActivity.startEditFromAppInfo(CommentHotFragment.this,
                                1001,
                                comment.appInfo, comment);
                    }
                }
            });
        }
        return commentHelper;
    }

    /**
     * Returns false at once if the activity is finished. A real-name verified user passes; anyone
     * else is sent to login with request code 8312 and the current gesture is dropped, and only a
     * later successful result refreshes the list.
     */
    private boolean checkLogin() {
        FragmentActivity context = getActivity();
        if (ActivityUtils.isActivityFinished(context)) {
            return false;
        }
        if (UserInfoHelper.getInstance().isRealNameVerified(context)) {
            return true;
        }
        RouterServices.accountRouter.invokeLoginWithBundle(this, 8312, new Bundle());
        return false;
    }

    /**
     * Opens the comment detail for result with request code 7881, passing the comment id, author
     * id and app package; nothing opens when the comment or its appInfo is null or the activity is
     * finished.
     */
    private void openCommentDetail(AppComment comment) {
        if (comment != null && comment.appInfo != null && !ActivityUtils.isActivityFinished(getActivity())) {
            AppCommentDetailActivity.startForResult(this, 7881,
                    comment.id,
                    comment.userId,
                    comment.appInfo.getAppPackageName(),
                    "other",
                    0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the login request 8312 triggers a reload; results for other codes,
        // such as 7881 and 1001, are only passed on to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 8312) {
                refreshData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void disExposure() {
        // After the base class ends exposure, the page browse time held in mPageBrowseHandle is
        // reported.
        super.disExposure();
        CommunityTrackHelper.BrowsePageTracker.reportPageBrowse(this, mPageBrowseHandle.elapsedTime);
    }

    @Override
    protected boolean loadData() {
        // Does nothing for a finished activity. Offline, the adapter shows its refresh-error state
        // instead of a toast; online, refreshData starts the load. Every path returns false.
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

}
