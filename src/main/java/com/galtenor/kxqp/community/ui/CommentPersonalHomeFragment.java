/*
 * Shows a user's comments on their personal home page as a pull-to-refresh, paged list driven by
 * the activity-scoped AppCommentsUserViewModel. The rid from the arguments is handed to the view
 * model in onCreate. onViewCreated then builds the views and observes the model's comments and
 * load state, feeding both into the adapter. Swipe, retry and load-more call refreshData or
 * loadMoreData, which ask the model to load. Item gestures open app, detail or hot-comment screens
 * and record tracking; likes first pass a login check, and a successful login result triggers a
 * reload.
 */
package com.galtenor.kxqp.community.ui;

import android.app.Activity;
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

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.AppCommentPersonalHomeAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.vm.AppCommentsUserViewModel;
import com.galtenor.kxqp.community.widgets.AppCommentPersonalHomeView;
import com.galtenor.kxqp.community.widgets.AutoHideHelper;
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
 * Describe: 个人主页评论列表
 * {@link com.galtenor.kxqp.community.vm.AppCommentsUserViewModel}
 */
public class CommentPersonalHomeFragment extends LazyLoadFragment {

    /**
     * Captured in createView and used by initViews for the layout manager, the theme check and the
     * lookup of the event button in the activity's own layout.
     */
    private FragmentActivity activity;
    private RecyclerView recyclerView;
    /**
     * Built in initViews, which onViewCreated calls before registering observers, so the adapter
     * exists when the first value arrives.
     */
    private AppCommentPersonalHomeAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private AppCommentsUserViewModel viewModel;

    /**
     * The rid goes into the arguments under "key_rid", and setVisibleType(3) is applied to the
     * instance before it is returned.
     */
    public static CommentPersonalHomeFragment newInstance(int rid) {
        CommentPersonalHomeFragment fragment = new CommentPersonalHomeFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("key_rid", rid);
        fragment.setArguments(bundle);
        fragment.setVisibleType(3);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this list shares its state with anything else in the activity
        // that uses the same model class.
        viewModel = ViewModelProviders.of(requireActivity()).get(AppCommentsUserViewModel.class);
        Bundle arguments = getArguments();
        // Without arguments loadComments is never called, so the model is not given a rid here.
        if (arguments != null) {
            int rid = arguments.getInt("key_rid");
            viewModel.loadComments(rid);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // createView only inflates, so views and the adapter are built here, before the observers
        // below can dereference them.
        initViews(view);

        viewModel.getComments().observe(getViewLifecycleOwner(), new Observer<List<AppComment>>() {
            @Override
            public void onChanged(List<AppComment> list) {
                adapter.submitList(list);
            }
        });
        viewModel.getLoadState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer loadState) {
                if (loadState == null) return;
                // On load state 1 the adapter's tracking helper is refreshed first; every non-null
                // state then goes to LoadingStateHelper with the refresh layout and adapter.
                if (loadState == 1) {
                    //刷新埋点helper
                    adapter.updateCommentHelper(CommunityTrackHelper.getPageDes(CommentPersonalHomeFragment.this), exposure, mViewTrackerRxBus, mCompositeDisposable);
                }
                LoadingStateHelper.updateLoadState(refreshLayout, adapter, loadState);
            }
        });
    }


    /**
     * Returns the inflated layout without wiring it; initViews is called from onViewCreated
     * instead.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_comment_personal,
                container, false);
        return rootView;
    }

    protected void initViews(View rootView) {

        recyclerView = rootView.findViewById(R.id.rv_comments);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new AppCommentPersonalHomeAdapter(itemListener);
        adapter.updateCommentHelper(CommunityTrackHelper.getPageDes(this), exposure, mViewTrackerRxBus, mCompositeDisposable);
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

        refreshLayout = rootView.findViewById(R.id.ptrv_refresh);
        if (ThemeColors.isThemeEnabled(activity)) {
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

        // The event button is looked up in the activity's layout, not this fragment's; when
        // present it is handed with the list to AutoHideHelper and enabled, and when absent
        // nothing is attached.
        View btnEvent = activity.findViewById(R.id.iv_event);
        if (null != btnEvent) {
            AutoHideHelper autoHide = new AutoHideHelper(btnEvent, recyclerView);
            autoHide.enable();
        }

    }

    /**
     * Returns early when the activity is finished. Offline it toasts and stops the spinner; online
     * it shows the spinner, which also makes loadMoreData skip, then asks for a full reload with
     * load(true).
     */
    public void refreshData() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(activity, "net_unusable"), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(true);
            viewModel.load(true);
        }
    }

    /**
     * Ignored during a refresh, so a page append cannot interleave with a reload; otherwise the
     * footer shows loading and load(false) asks for the next page.
     */
    public void loadMoreData() {
        if (!refreshLayout.isRefreshing()) {
            adapter.showLoadMore();
            viewModel.load(false);
        }
    }

    /**
     * Handlers for gestures on the personal-home comment items; most record a tracking event after
     * acting.
     */
    private final AppCommentPersonalHomeView.PersonalHomeCallback itemListener = new AppCommentPersonalHomeView.PersonalHomeCallback() {
        @Override
        public void onLikeOperate(AppComment comment, int action) {
            // The action reaches the model only for a verified user; the bottom-action click is
            // tracked regardless.
            if (checkLogin()) {
                viewModel.handleAction(comment.id, action);
            }
            CommunityTrackHelper.ClickTracker.trackExposeBottomActionClick(CommentPersonalHomeFragment.this,
                    action, comment.id, comment.getPkgName());
        }

        @Override
        public void onShareClick(AppComment comment) {
            ShareCommentDialog.show(CommentPersonalHomeFragment.this, comment, false);
            // The share click is tracked with the activity field captured in createView, while the
            // dialog is shown from the fragment.
            CommunityTrackHelper.ClickTracker.trackShareClick(CommentPersonalHomeFragment.this.activity,
                    comment.getPkgName(), comment.id);
        }

        @Override
        public void onContentClick(AppComment comment) {
            openCommentDetail(comment);
            CommunityTrackHelper.ClickTracker.trackReviewContentClick(CommentPersonalHomeFragment.this,
                    comment.id, comment.getPkgName());
            CommunityTrackHelper.DetailContentTracker.reportReview(comment);
        }

        @Override
        public void onReplyCountClick(AppComment comment) {
            openCommentDetail(comment);
            CommunityTrackHelper.ClickTracker.trackReviewEntryBottomClick(CommentPersonalHomeFragment.this,
                    comment.id, comment.getPkgName());
            CommunityTrackHelper.DetailContentTracker.reportReview(comment);
        }

        @Override
        public void onAppInfoClick(AppComment comment) {
            // Opens the app's detail page only while the activity is alive; no tracking event is
            // recorded.
            FragmentActivity activity = getActivity();
            if (ActivityUtils.isActivityAlive(activity)) {
                AppDetailActivity.start(activity, comment.getPkgName(), "other");
            }
        }

        @Override
        public void onHotBadgeClick(AppComment comment) {
            // Like onAppInfoClick, this navigates only while the activity is alive and records no
            // tracking event.
            FragmentActivity activity = getActivity();
            if (ActivityUtils.isActivityAlive(activity)) {
                CommentHotActivity.startCommentHotWithType(activity, 1);
            }
        }
    };


    /**
     * False for a finished activity and true for a real-name verified user; anyone else is sent to
     * login with request code 8312 and false is returned, so the current gesture is dropped until
     * a successful login reloads the list.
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
     * Nothing opens when the comment or its appInfo is null or the activity is finished; the
     * result for request code 7881 is not acted on in onActivityResult.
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
        // Only an OK result for the login request 8312 triggers refreshData; every result is still
        // passed to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 8312) {
                refreshData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing for a finished activity and returns false on every path; offline shows the
     * adapter's refresh-error state rather than a toast, online starts refreshData.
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

}
