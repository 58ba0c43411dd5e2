/*
 * Shows an app's comments inside the app detail screen: a header with the rating summary, the
 * creator-center entry, the user's own comment and a sort tab, followed by the comment list. The
 * data comes from two activity-scoped view models. AppDetailViewModel supplies the ranking info
 * that publishing and opening comments need. AppCommentViewModel supplies the list, the load
 * state, errors, the user's own comment and the ids of changed comments. Observers registered in
 * onViewCreated push these into the adapter and header views built by setupView and
 * initHeaderView. Writes go out through PublishCommentActivity and AppCommentDetailActivity
 * launched for a result, and onActivityResult turns their results into reloads. Login changes and
 * sort changes trigger list reloads through reloadComments.
 */
package com.galtenor.kxqp.community.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.AppCommentAdapter;
import com.galtenor.kxqp.community.helper.CommentActionHelper2;
import com.galtenor.kxqp.community.helper.ProgressLoadingHelper;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.GuideBubbleHelper;
import com.galtenor.kxqp.community.helper.PublishStateStore;
import com.galtenor.kxqp.community.helper.UserDataLoader;
import com.galtenor.kxqp.community.listerner.TabSelectListener;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.AuthorInfo;
import com.galtenor.kxqp.community.vm.AppCommentViewModel;
import com.galtenor.kxqp.community.vm.AppDetailViewModel;
import com.galtenor.kxqp.community.widgets.AppCommentView;
import com.galtenor.kxqp.community.widgets.AuthorInspireEntranceView;
import com.galtenor.kxqp.community.widgets.FloatingActionImageView;
import com.galtenor.kxqp.community.widgets.MineCommentView;
import com.galtenor.kxqp.community.widgets.RatingWrapperView;
import com.galtenor.kxqp.community.widgets.SegmentTabLayout;
import com.galtenor.kxqp.community.widgets.dialog.PrePublishCommentDialog;
import com.galtenor.kxqp.community.widgets.dialog.ShareCommentDialog;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.callback3.RefreshCallback;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.guide.bubble.GuideBubble;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class AppCommentFragment extends BaseLazyFragment implements RefreshCallback {

    /**
     * REQ_PUBLISH is for a new comment and REQ_EDIT for editing one. Either result reloads the
     * user's own comment. A regComment result forwards the returned comment id instead.
     */
    private static final int REQ_PUBLISH = 1000;
    private static final int REQ_EDIT = 1001;
    private static final int regComment = 7881;

    private RecyclerView commentRecyclerView;
    private RatingWrapperView ratingView;

    private FrameLayout headerView;
    private AuthorInspireEntranceView inspireEntranceView;
    private MineCommentView mineCommentView;
    private SegmentTabLayout sortTabLayout;

    private int appId;
    private String pkgName;
    private AppCommentAdapter commentAdapter;
    private UiCallback loadStateView;
    private FloatingActionImageView editButton;

    private AppCommentViewModel commentViewModel;
    private AppDetailViewModel detailViewModel;
    private RankingDetailInfo rankingInfo;
    /**
     * Holds the pre-publish dialog; it is dismissed before a new one is shown and again in
     * onDestroyView.
     */
    private Dialog dialog;

    /**
     * "sort" for the first tab and "hot" for the second, passed straight to loadComments.
     */
    private String sortType = "sort";
    private GuideBubble guideBubble;
    /**
     * Latest own comment from the view model. An id of 0 means the user has no comment, which
     * selects publish over edit and disables the header tap.
     */
    private AppComment myComment;
    /**
     * Created on first use by getCommentMenuHelper.
     */
    private CommentActionHelper2 commentMenuHelper;


    /**
     * Arguments are read in onCreate. An appId of 0 makes the login observer skip loading.
     */
    public static AppCommentFragment newInstance(int appId, String pkgName) {
        Bundle args = new Bundle();
        args.putInt("key_app_id", appId);
        args.putString("key_pkg_name", pkgName);
        AppCommentFragment fragment = new AppCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getSortType() {
        return sortType;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailViewModel.getRankingDetail().observe(getViewLifecycleOwner(), new Observer<RankingDetailInfo>() {
            @Override
            public void onChanged(RankingDetailInfo rankingDetailInfo) {
                onRankingChanged(rankingDetailInfo);
            }

			public void onRankingChanged(RankingDetailInfo rankingDetailInfo) {
				updateRankingInfo(rankingDetailInfo);
            }
        });
        commentViewModel.getChangedCommentId().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer commentId) {
            	onCommentIdChanged(commentId);
            }

			public void onCommentIdChanged(Integer commentId) {
				// A null id becomes 0. Only a positive id equal to the own comment's id reloads
				// it: a change to id 42 reloads when myComment.id is 42, and other ids are ignored
				// here.
				int id = commentId == null ? 0 : commentId;
                if (id > 0 && myComment != null && myComment.id == id) {
                    // the affected comment is the user's own one, reload it
                    commentViewModel.loadMineComment(appId);
                }
            }
        });
        commentViewModel.getErrorMessage().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String err) {
            	onErrorChanged(err);
            }

			public void onErrorChanged(String err) {
				// A null or empty message clears the loading overlay through onSuccess. Anything
				// else is only shown as a toast.
				if (TextUtils.isEmpty(err)) {
                    loadStateView.onSuccess();
                } else {
                    loadStateView.showToast(err);
                }
            }
        });
        commentViewModel.getComments().observe(getViewLifecycleOwner(), new Observer<List<AppComment>>() {
            @Override
            public void onChanged(List<AppComment> comment) {
            	onCommentsChanged(comment);
            }

			public void onCommentsChanged(List<AppComment> comment) {
				// The footer text depends on whether the list is empty, so it is recomputed after
				// every list update.
				commentAdapter.setData(comment);
                updateFooterHint();
            }
        });
        commentViewModel.getLoadState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer loadState) {
            	onLoadStateChanged(loadState);
            }

			public void onLoadStateChanged(Integer loadState) {
				if (loadState == null) {
                    return;
                }
                // Case 1 reapplies the page description and exposure tracking to the adapter. Case
                // 2 shows the error overlay, whose action button reloads. Case 3 ends paging, case
                // 4 marks a load-more failure, and cases 5 and 6 show the loading footer. Other
                // values are ignored.
                switch (loadState) {
                    case 1:
                        commentAdapter.setPageDes(CommunityTrackHelper.getPageDes(AppCommentFragment.this));
                        commentAdapter.updateCommentHelper(CommunityTrackHelper.getPageDes(AppCommentFragment.this), exposed,
                                trackRxBus, mCompositeDisposable);
                        break;
                    case 2:
                        loadStateView.showError(context.getString(R.string.recommend_nodata_try));
                        break;
                    case 3:
                        commentAdapter.loadMoreEnd();
                        break;
                    case 4:
                        commentAdapter.loadMoreFail();
                        break;
                    case 5:
                    case 6:
                        commentAdapter.showLoadingMore();
                        break;
                    default:
                        break;
                }
            }
        });
        commentViewModel.getMineComment().observe(getViewLifecycleOwner(), new Observer<AppComment>() {
            @Override
            public void onChanged(AppComment mineComment) {
            	onMineCommentChanged(mineComment);
            }

			public void onMineCommentChanged(AppComment mineComment) {
				// myComment is assigned before updateFooterHint because the hint reads it.
				myComment = mineComment;
                mineCommentView.setData(mineComment);
                updateFooterHint();
                // With no own comment (null or id 0) the header row gets no click listener.
                // Otherwise taps reach singleClick, which opens the detail screen.
                mineCommentView.setOnClickListener(mineComment == null || mineComment.id == 0 ? null : AppCommentFragment.this);
            }
        });

        UserDataLoader.getInstance(context).getAuthorInfo().observe(getViewLifecycleOwner(), new Observer<AuthorInfo>() {
            @Override
            public void onChanged(AuthorInfo authorInfo) {
            	onAuthorInfoChanged(authorInfo);
            }

			public void onAuthorInfoChanged(AuthorInfo authorInfo) {
				inspireEntranceView.setData(authorInfo);
                // Once the author has signed up, the creator-center guide bubble is removed.
                if (authorInfo != null && authorInfo.hasSignup) {
                    dismissGuideBubble();
                }
            }
        });

        LoginStateManager.getInstance(getContext()).getLoginState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
            	onLoginStateChanged(aBoolean);
            }

			public void onLoginStateChanged(Boolean aBoolean) {
				// Any login change reloads the own comment and resets the list. If the login
				// LiveData already holds a value, it is delivered when the view becomes active, so
				// this can also run the first load.
				if (appId == 0) {
                    return;
                }
                commentViewModel.loadMineComment(appId);
                reloadComments();
            }
        });
        // Guide bubble anchored to the creator-center entry in the header. It is dismissed on
        // sign-up, on exposure end, or on an entrance click.
        guideBubble = GuideBubbleHelper.createAuthorCenterGuide(headerView, inspireEntranceView);
    }

    private void dismissGuideBubble() {
        // Clearing the field makes later dismissals no-ops.
        if (guideBubble != null) {
            GuideBubbleHelper.dismissGuide(guideBubble);
            guideBubble = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_detail_comment;
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used; data flows through the view models instead.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are scoped to the host activity, so other fragments of the same
        // activity see the same instances and data.
        detailViewModel = ViewModelProviders.of(requireActivity()).get(AppDetailViewModel.class);
        commentViewModel = ViewModelProviders.of(requireActivity()).get(AppCommentViewModel.class);
        Bundle args = getArguments();
        if (args != null) {
            appId = args.getInt("key_app_id");
            pkgName = args.getString("key_pkg_name");
        }
    }

    @Override
    protected void setupView() {
        commentRecyclerView = (RecyclerView) findViewByName("recycler_view");
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The header must be inflated first, because the adapter constructor takes it.
        initHeaderView();
        commentAdapter = new AppCommentAdapter(context, null, headerView, commentItemListener);
        commentAdapter.setPkgName(pkgName);
        commentAdapter.setPageDes(CommunityTrackHelper.getPageDes(this));
        commentAdapter.updateCommentHelper(CommunityTrackHelper.getPageDes(this), exposed, trackRxBus, mCompositeDisposable);
        commentAdapter.setRefreshCallback(this);
        commentRecyclerView.setAdapter(commentAdapter);

        // Overlays loading and error states on the recycler's parent. Its action button resets the
        // list through reloadComments.
        loadStateView = new ProgressLoadingHelper(context);
        loadStateView.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                reloadComments();
            }
        });
        loadStateView.attachView((ViewGroup) commentRecyclerView.getParent(), commentRecyclerView);

        editButton = (FloatingActionImageView) findViewByName("iv_edit");
        // Clicks on the edit button reach singleClick.
        editButton.setOnClickListener(this);
    }

    public void playEditAnimation() {
        if (editButton != null) {
            // Posted so the offset update runs on a later UI message, after the current layout
            // work.
            editButton.post(new Runnable() {
				@Override
				public void run() {
					editButton.updateToolbarOffset();
				}
			});
        }
    }

    private void initHeaderView() {
        headerView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_app_detail_comment_header, commentRecyclerView, false);
        ratingView = headerView.findViewById(R.id.v_ranting_wrapper);
        ratingView.setOnClickCallback(new RatingWrapperView.RatingWrapperClickCallback() {
            @Override
            public void onMoreClick() {

            }

            @Override
            public void onToRatingClick() {
                // Tapping the rating prompt runs the same publish-or-edit flow as the edit button.
                publishComment();
                CommunityTrackHelper.ClickTracker.trackMissingReviewClick(AppCommentFragment.this, pkgName);
            }
        });

        inspireEntranceView = headerView.findViewById(R.id.v_author_inspire_entrance);
        inspireEntranceView.setClickCallback(new AuthorInspireEntranceView.ClickCallback() {
            @Override
            public void onEntranceClick(AuthorInfo data) {
                CommunityWebHelper.openCreatorCenter(context);
                GuideBubbleHelper.dismissGuide(guideBubble);
                CommunityTrackHelper.ClickTracker.trackCreatorCenterClick(AppCommentFragment.this, pkgName);
            }
        });

        mineCommentView = headerView.findViewById(R.id.v_mine_comment);
        mineCommentView.setOnClickCallback(mineCommentListener);

        sortTabLayout = headerView.findViewById(R.id.tl_sort_type);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(context.getString(R.string.hot));
        titles.add(context.getString(R.string.game_comment_list));
        sortTabLayout.setTabData(titles);
        sortTabLayout.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Switching tabs changes sortType and reloads from the start with the new order.
                sortType = position == 0 ? "sort" : "hot";
                reloadComments();
            }
        });
    }

    public void updateRankingInfo(RankingDetailInfo rankingInfo) {
        // Null values are ignored, so the last known info stays. Publishing and opening details
        // both do nothing without it.
        if (rankingInfo != null) {
            this.rankingInfo = rankingInfo;
            ratingView.setData(rankingInfo);
        }
    }

    private void updateFooterHint() {
        if (commentAdapter == null) {
            return;
        }
        List<AppComment> comments = commentViewModel.getComments().getValue();
        // The special "no more" text is used only when the list is empty and the own comment has
        // loaded with id 0. A null myComment falls back to the default text. For example, an empty
        // list with myComment.id 0 gives version_1, and an empty list with myComment.id 7 gives
        // the default.
        if ((comments == null || comments.isEmpty()) && (myComment != null && myComment.id == 0)) {
            commentAdapter.setNoMoreText(context.getString(R.string.comment_no_more_version_1));
        } else {
            commentAdapter.setNoMoreText(context.getString(R.string.comment_no_more_default));
        }
    }

    public void reloadComments() {
        // Passes true as the last argument. refresh below, which the adapter calls as its
        // RefreshCallback, passes false for the same app and sort.
        commentViewModel.loadComments(appId, sortType, true);
    }

    @Override
    public void refresh() {
        commentViewModel.loadComments(appId, sortType, false);
    }

    @Override
    public void singleClick(View v) {
        super.singleClick(v);
        if (v == editButton) {
            publishComment();
            // The tracking event gets the own comment's id, or 0 when none has loaded.
            CommunityTrackHelper.ClickTracker.trackWriteReviewClick(this, pkgName, myComment == null ? 0 : myComment.id);
        } else if (v == mineCommentView) {
            openCommentDetail(myComment);
        }
    }

    /**
     * Returns true only when UserInfoHelper reports real-name verification. A finished activity
     * returns false with no prompt. Otherwise the login route is opened and false is returned.
     */
    private boolean checkLoggedIn() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityFinished(activity)) return false;
        if (UserInfoHelper.getInstance().isRealNameVerified(activity)) {
            return true;
        }
        RouterServices.accountRouter.invokeLoginWithBundle(this, 8312, new Bundle());
        return false;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Any open dialog is closed first. If PublishStateStore says the user has never published, the
     * runnable is handed to PrePublishCommentDialog, which decides whether it runs, and the
     * welcome dialog is tracked. Otherwise it runs at once.
     */
    private void runAfterLoginCheck(Runnable runnable) {
        dismissDialog();
        FragmentActivity activity = requireActivity();
        PublishStateStore publishStateStore = PublishStateStore.getInstance(activity);
        if (!publishStateStore.getHasPublishedComment()) {
            dialog = new PrePublishCommentDialog(activity, runnable);
            dialog.show();
            CommunityTrackHelper.DialogTracker.trackWelcomeDialog(activity, rankingInfo == null ? null : rankingInfo.getPkgname());
        } else {
            runnable.run();
        }
    }

    private void publishRating(float rating) {
        if (!checkLoggedIn()) {
            return;
        }
        runAfterLoginCheck(new Runnable() {
			@Override
			public void run() {
				PublishCommentActivity.startWithStars(AppCommentFragment.this, REQ_PUBLISH, rankingInfo, rating);
            }
        });
    }

    private void publishComment() {
        if (!checkLoggedIn()) {
            return;
        }
        runAfterLoginCheck(new Runnable() {
			@Override
			public void run() {
				// The check is made when the runnable runs, so it uses the own comment current at
				// that moment, even if the dialog stayed open while it changed.
				if (myComment != null && myComment.id != 0) {
                    PublishCommentActivity.startEditFromFragment(AppCommentFragment.this, REQ_EDIT, rankingInfo, myComment);
                } else {
                    PublishCommentActivity.startFromFragment(AppCommentFragment.this, REQ_PUBLISH, rankingInfo);
                }
            }
        });
    }

    private void openCommentDetail(AppComment item) {
        FragmentActivity activity = getActivity();
        // Needs an item and ranking info. The host is cast to AppDetailActivity to pass its source
        // values, so this fragment must live in that activity.
        if (item != null && rankingInfo != null && !ActivityUtils.isActivityFinished(activity)) {
            AppDetailActivity appDetailActivity = (AppDetailActivity) activity;
            AppCommentDetailActivity.startForResult(this, regComment, item.id, item.userId,
                    rankingInfo.getPkgname(), appDetailActivity.getSourceFrom(), appDetailActivity.getSourceMarket());
        }
    }

    private void editComment(AppComment item) {
        // Reached from the comment menu, which is only shown after checkLoggedIn succeeds.
        if (rankingInfo != null && item != null) {
            PublishCommentActivity.startEditFromFragment(this, REQ_EDIT, rankingInfo, item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored. Publish and edit results reload the own comment. A
        // detail-screen result forwards the returned id, or 0 when there is no data, to the view
        // model.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_PUBLISH || requestCode == REQ_EDIT) {
                commentViewModel.loadMineComment(appId);
            } else if (requestCode == regComment) {
                int id = data != null ? data.getIntExtra("id", 0) : 0;
                commentViewModel.notifyCommentChanged(id);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is closed with the view so that it does not outlive the screen it was opened
        // from.
        dismissDialog();
    }

    @Override
    public void onExposureEnd() {
        super.onExposureEnd();
        // Leaving the page removes the guide bubble and reports how long the page was browsed.
        dismissGuideBubble();
        CommunityTrackHelper.BrowsePageTracker.reportPageBrowse(this, exposureHelper.elapsedTime);
    }

    private void showCommentDialog(AppComment item, RankingDetailInfo rankingInfo, boolean isReplyComment) {
        ShareCommentDialog.show(this, item, rankingInfo, isReplyComment);
    }

    private CommentActionHelper2 getCommentMenuHelper() {
        // Built once and reused. Reply callbacks are ignored here, while edit, share, delete and
        // detail are wired to this fragment.
        if (commentMenuHelper == null) {
            commentMenuHelper = new CommentActionHelper2(getActivity(), new CommentActionHelper2.CommentActionCallback() {
                @Override
                public void onReplyClick(AppComment.AppCommentReply reply) {
                    // ignored
                }

                @Override
                public void onDeleteReply(int commentId) {
                    // ignored
                }

                @Override
                public void onEditComment(AppComment comment) {
                    editComment(comment);
                }

                @Override
                public void onShareComment(AppComment comment) {
                    showCommentDialog(comment, rankingInfo, false);
                }

                @Override
                public void onDeleteComment(int commentId) {
                    commentViewModel.deleteComment(commentId);
                }

                @Override
                public void onViewDetail(AppComment comment) {
                    openCommentDetail(comment);
                    CommunityTrackHelper.DetailContentTracker.reportReview(comment);
                }

            });
        }
        return commentMenuHelper;
    }

    private final MineCommentView.OnMineCommentClickListener mineCommentListener = new MineCommentView.OnMineCommentClickListener() {
        @Override
        public void onRatingChanged(float rating) {
            // A rating of -1 is turned into 5 and is not tracked as a score click; any other
            // rating is tracked and used as given. Either way, publishing opens with that star
            // count.
            if (rating == -1) {
                rating = 5;
            } else {
                CommunityTrackHelper.ClickTracker.trackScoreClick(AppCommentFragment.this, pkgName);
            }
            publishRating(rating);
        }

        @Override
        public void onReplyCountClick(AppComment item) {
            openCommentDetail(item);
            CommunityTrackHelper.ClickTracker.trackReviewEntryClick(AppCommentFragment.this, item.id, pkgName);
        }

        @Override
        public void onContentClick(AppComment item) {
            openCommentDetail(item);
            CommunityTrackHelper.DetailContentTracker.reportReview(item);
        }

        @Override
        public void onLikeOperate(AppComment item, int actionType) {
            // The action is sent only when the login check passes, but the click is tracked in
            // both cases.
            if (checkLoggedIn()) {
                commentViewModel.submitAction(item.id, actionType);
            }
            CommunityTrackHelper.ClickTracker.trackExposeActionClick(AppCommentFragment.this,
                    actionType, item.id, pkgName);
        }

        @Override
        public void onAvatarClick(AppComment item) {
            int rid = item.getRid();
            PersonalHomeActivity.start(context, rid);
            CommunityTrackHelper.ClickTracker.trackAvatarClick(AppCommentFragment.this, item.id, pkgName, rid);
        }

        @Override
        public void onOperateClick(AppComment item) {
            if (checkLoggedIn()) {
                // setPkgName's return value is passed on, so the menu receives the item tagged
                // with this app's package.
                getCommentMenuHelper().showMenu(item.setPkgName(pkgName));
            }
            CommunityTrackHelper.ClickTracker.trackReviewMoreClick(AppCommentFragment.this, item.id, pkgName);
        }

        @Override
        public void onRetryClick() {
            commentViewModel.loadMineComment(appId);
        }

        @Override
        public void onEmptyClick() {
            CommunityTrackHelper.ClickTracker.trackReviewCovenantClick(AppCommentFragment.this, pkgName);
        }
    };

    /**
     * Listener for list rows. It mirrors the own-comment handlers but uses the bottom-list
     * tracking events, and a reply-count tap also reports a review view.
     */
    private final AppCommentView.OnCommentActionListener commentItemListener = new AppCommentView.OnCommentActionListener() {

        @Override
        public void onReplyCountClick(AppComment item) {
            openCommentDetail(item);
            CommunityTrackHelper.ClickTracker.trackReviewEntryBottomClick(AppCommentFragment.this,
                    item.id, pkgName);
            CommunityTrackHelper.DetailContentTracker.reportReview(item);
        }

        @Override
        public void onLikeOperate(AppComment item, int actionType) {
            if (checkLoggedIn()) {
                commentViewModel.submitAction(item.id, actionType);
            }
            CommunityTrackHelper.ClickTracker.trackExposeBottomActionClick(AppCommentFragment.this,
                    actionType, item.id, pkgName);
        }

        @Override
        public void onAvatarClick(AppComment item) {
            int rid = item.getRid();
            PersonalHomeActivity.start(context, rid);
            CommunityTrackHelper.ClickTracker.trackAvatarBottomClick(AppCommentFragment.this,
                    item.id, pkgName, rid);
        }

        @Override
        public void onOperateClick(AppComment item) {
            if (checkLoggedIn()) {
                getCommentMenuHelper().showMenu(item.setPkgName(pkgName));
            }
            CommunityTrackHelper.ClickTracker.trackReviewMoreBottomClick(AppCommentFragment.this,
                    item.id, pkgName);
        }

        @Override
        public void onContentClick(AppComment item) {
            openCommentDetail(item);
            CommunityTrackHelper.DetailContentTracker.reportReview(item);
        }
    };
}
