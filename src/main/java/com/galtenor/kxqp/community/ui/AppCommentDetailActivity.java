/*
 * Shows one app comment in detail, with its replies, the app it reviews and a bar of actions along
 * the bottom. The activity keeps view models for the comment, the app's ranking detail, the app
 * info from the repository and a sensitive-word check. Each one's LiveData is observed in onCreate
 * and pushes its results into the views and into the shared fields comment, detailInfo and
 * appInfo. User actions pass through checkLogin and then either call the comment view model or
 * open menus from two lazily built helpers. Posting a reply is deferred: the post waits as
 * pendingAction until the sensitive-word result arrives. Edits, deletions and new replies set
 * dataChanged, and the way out through finishWithResult reports that to the caller.
 */
package com.galtenor.kxqp.community.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.labels.BiLabels;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.community.adapter.AppCommentReplyAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.helper.CommentActionHelper2;
import com.galtenor.kxqp.community.helper.CommentReplyHelper;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper.ClickTracker;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper.ContentEventTracker;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper.DetailContentTracker;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper.DialogTracker;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper.PageOpenTracker;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper.ViewExposureTracker;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.RatingScale;
import com.galtenor.kxqp.community.helper.SensitiveWordDialogHelper;
import com.galtenor.kxqp.community.helper.TimedCacheHelper;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.ReasonResult;
import com.galtenor.kxqp.community.vm.AppCommentDetailViewModel;
import com.galtenor.kxqp.community.vm.AppDetailViewModel;
import com.galtenor.kxqp.community.vm.SensitiveWordCheckViewModel;
import com.galtenor.kxqp.community.widgets.AppCommentHeaderView;
import com.galtenor.kxqp.community.widgets.AppCommentReplyView;
import com.galtenor.kxqp.community.widgets.CommentDetailAppInfoView;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.community.widgets.dialog.ShareCommentDialog;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.ui.comment.detail.CommentDetailPresenter;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.ui.detail.RankingDetailViewModel;
import com.google.android.material.appbar.AppBarLayout;

public class AppCommentDetailActivity extends DeepBaseActivity {

    private RecyclerView commentList;
    private TextView commentText;
    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private TextView likeButton;
    private TextView replyCountView;
    private TextView replyCountBottom;
    private TextView dislikeButton;
    private TextView inputButton;
    private View shareButton;

    private AppCommentDetailViewModel commentViewModel;
    private AppCommentReplyAdapter replyAdapter;
    private AppCommentHeaderView headerView;
    private CommentDetailAppInfoView appInfoView;
    private AppDetailViewModel appDetailViewModel;
    private RankingDetailViewModel rankingViewModel;
    private SensitiveWordCheckViewModel sensitiveWordViewModel;

    /**
     * Filled by parseIntent; the reply helper captures this value when it is first built, so it
     * must be set before that happens.
     */
    private String userId;
    private String pkgName;
    /**
     * Set to -1 when the intent has no comment id, and then passed on unchanged to every view
     * model call.
     */
    private int commentId;
    /**
     * These defaults are overwritten by parseIntent on both launch paths, with "other" and 0 on a
     * view intent, or the extras with a market default of 0.
     */
    private String fromKey = "other";
    private int fromMarket = 2;

    private RankingDetailInfo detailInfo;
    private AppComment comment;
    private GaltenorAppInfo appInfo;

    private CommentActionHelper2 actionHelper;
    private CommentReplyHelper replyHelper;
    /**
     * Becomes true once the comment is edited, deleted, replied to or reloaded after its first
     * load; finishWithResult sets RESULT_OK only when it is true.
     */
    private boolean dataChanged = false;
    /**
     * Holds the reply post queued by sendReply until the sensitive-word check answers; it is
     * cleared only when it runs, so a cancelled post stays here until the next sendReply replaces
     * it.
     */
    private Runnable pendingAction;

    /**
     * Makes sure the manual first exposure of the app info view is reported only for the first
     * ranking detail that is not null.
     */
    private boolean firstTrack = true;
    /**
     * Largest fraction of the app bar seen on screen, as recorded by the offset listener and
     * reported in disExposure.
     */
    private float readRatio = 0f;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    /**
     * Packs the launch arguments under the same extra keys that parseIntent reads back. A context
     * that is not an Activity has no task of its own to start into, so FLAG_ACTIVITY_NEW_TASK is
     * added in that case.
     */
    public static void start(Context context, int commentId, String userId, String pkgName,
            String from, int fromMarket) {
        Intent intent = new Intent(context, AppCommentDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("comment_id", commentId);
        intent.putExtra("user_id", userId);
        intent.putExtra("pkg", pkgName);
        intent.putExtra("key_from", from);
        intent.putExtra("key_from_market", fromMarket);
        context.startActivity(intent);
    }

    /**
     * Same extras as start, but the result comes back to the fragment, which receives RESULT_OK
     * from finishWithResult when dataChanged is set.
     */
    public static void startForResult(Fragment fragment, int requestCode, int commentId,
            String userId, String pkgName, String from, int fromMarket) {
        Intent intent = new Intent(fragment.getContext(), AppCommentDetailActivity.class);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("user_id", userId);
        intent.putExtra("pkg", pkgName);
        intent.putExtra("key_from", from);
        intent.putExtra("key_from_market", fromMarket);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Built on first use so it captures userId after parseIntent has run. Text sent from its menus
     * goes into sendReply, where the sensitive-word check happens first.
     */
    private CommentReplyHelper getReplyHelper() {
        if (replyHelper == null) {
            replyHelper = new CommentReplyHelper(userId, this, (reply, content) -> sendReply(reply, content));
        }
        return replyHelper;
    }

    /**
     * Built on first use. It turns menu choices into edits, shares, deletions and reply menus.
     * Edit starts PublishCommentActivity with request code 9889, the same code onActivityResult
     * looks for.
     */
    private CommentActionHelper2 getActionHelper() {
        if (actionHelper == null) {
            actionHelper = new CommentActionHelper2(this, new CommentActionHelper2.CommentActionCallback() {
                @Override
                public void onEdit(AppComment comment) {
                    // Edit needs detailInfo, so nothing happens until the ranking detail has
                    // loaded.
                    if (detailInfo != null && comment != null) {
                        PublishCommentActivity.startEdit(AppCommentDetailActivity.this,
                                9889, detailInfo, comment);
                    }
                }

                @Override
                public void onShare(AppComment comment) {
                    AppCommentDetailActivity.this.showCommentDialog(comment, detailInfo);
                }

                @Override
                public void onDeleteComment(int commentId) {
                    commentViewModel.deleteComment(commentId);
                }

                @Override
                public void onDeleteReply(int id) {
                    commentViewModel.deleteReply(id);
                }

                @Override
                public void onInput(AppComment comment) {
                    if (!checkLogin()) {
                        return;
                    }
                    // The reply menu is opened for the activity's own comment field, and only
                    // after the callback's comment shows a non-zero id.
                    if (comment != null && comment.id != 0) {
                        getReplyHelper().showMenu(AppCommentDetailActivity.this.comment, inputButton);
                    }
                }

                @Override
                public void onReplyMenu(AppComment.AppCommentReply reply) {
                    if (!checkLogin()) {
                        return;
                    }
                    getReplyHelper().showReplyMenu(reply, commentList);
                }
            });
        }
        return actionHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view models are obtained before super.onCreate, so they already exist if the base
        // class's onCreate reaches initId or loadData, which both use them.
        appDetailViewModel = ViewModelProviders.of(this).get(AppDetailViewModel.class);
        commentViewModel = ViewModelProviders.of(this).get(AppCommentDetailViewModel.class);
        rankingViewModel = ViewModelProviders.of(this).get(RankingDetailViewModel.class);
        rankingViewModel.setRepository(AppRepository.getInstance(this));
        sensitiveWordViewModel = ViewModelProviders.of(this).get(SensitiveWordCheckViewModel.class);
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the package-scoped action that installReceiver checks again in onReceive;
        // the registration is undone in onDestroy.
        intentFilter.addAction(mContext.getPackageName() + VersionManager.codeA);
        //注册广播监听器
        mContext.registerReceiver(installReceiver, intentFilter);

        // Answers the check requested in sendReply. true runs the queued reply at once. false
        // shows a warning dialog whose continue button still runs it, and both buttons are
        // tracked.
        sensitiveWordViewModel.getCheckResult().observe(this, result -> {
            if (result == null) {
                return;
            }
            if (result) {
                runPendingAction();
            } else {
                SensitiveWordDialogHelper.showSensitiveWordDialogAlt(getSupportFragmentManager(),
                        () -> {
                            runPendingAction();
                            ClickTracker.trackWarmTipContinueClick(this, pkgName, true);
                        }, () -> {
                            ClickTracker.trackWarmTipContinueClick(this, pkgName, false);
                        });
                DialogTracker.trackWarmTipDialog(this, pkgName);
            }
        });
        // Ranking detail drives the app info card: it stores detailInfo and appInfo, refreshes the
        // download state and sets the page fields the exposure tracker reads. A null detail clears
        // the card.
        appDetailViewModel.getRankingDetail().observe(this, info -> {
            detailInfo = info;
            if (info != null) {
                appInfo = info.getAppInfo();
                appInfoView.setData(appInfo);
                updateAppInfo(appInfo);
                appInfo.fromPage = CommunityTrackHelper.getActivityPageName(this);
                appInfo.fromPageArea = "";
                appInfo.fromPageAreaPosition = 0;
                ViewExposureTracker.bindAppInfoExposure(appInfoView.appInfoView, false, mViewTrackerRxBus,
                        mCompositeDisposable, appInfo);
                //首次曝光
                ViewTrackerHolder trakerHolder = appInfoView.appInfoView.getTrakerHolder();
                // The tracker holder is attached and made visible by hand once, so the first
                // exposure is reported without waiting for the view's own attach event.
                if (firstTrack && trakerHolder != null) {
                    firstTrack = false;
                    trakerHolder.setView(appInfoView.appInfoView);
                    trakerHolder.setDE_TAG("ExFrameLayout");
                    trakerHolder.onAttachedToWindow();
                    trakerHolder.makeViewVisible();
                }
            } else {
                appInfoView.setData(null);
            }
        });
        // AppComment.DELETED is a sentinel compared by identity; receiving it means the comment is
        // gone, so the page closes and reports a change.
        commentViewModel.getDetail().observe(this, comment -> {
            if (comment == AppComment.DELETED) {
                dataChanged = true;
                finishWithResult();
                return;
            }
            // Only the first detail load leaves dataChanged alone; any later reload comes after an
            // action that changed the comment.
            if (this.comment != null) {
                dataChanged = true;
            }
            this.comment = comment;
            headerView.setData(comment);
            if (comment == null) {
                commentText.setText("");
                likeButton.setText("0");
                likeButton.setSelected(false);
                dislikeButton.setSelected(false);
                replyCountBottom.setText("0");
            } else {
                commentText.setText(comment.content);
                likeButton.setText(String.valueOf(comment.likeNum));
                likeButton.setSelected(comment.likeStatus == 1);
                // likeStatus 1 selects like and 2 selects dislike; any other value clears both, so
                // the two buttons are never selected together.
                switch (comment.likeStatus) {
                    case 1:
                        dislikeButton.setSelected(false);
                        likeButton.setSelected(true);
                        break;
                    case 2:
                        likeButton.setSelected(false);
                        dislikeButton.setSelected(true);
                        break;
                    default:
                        likeButton.setSelected(false);
                        dislikeButton.setSelected(false);
                        break;
                }
                replyCountBottom.setText(String.valueOf(comment.replyNum));
            }
            // The reply count badge is hidden at zero. With replyNum 3 it shows "3"; with a null
            // comment or replyNum 0 it is GONE.
            int replyCount = comment == null ? 0 : comment.replyNum;
            if (replyCount > 0) {
                replyCountView.setText(String.valueOf(replyCount));
                replyCountView.setVisibility(View.VISIBLE);
            } else {
                replyCountView.setVisibility(View.GONE);
            }
        });
        // The adapter diffs each new reply list itself, so the observer only hands it on.
        commentViewModel.getReplies().observe(this, ress -> {
            replyAdapter.submitList(ress);
        });
        // Each load state goes to LoadingStateHelper, which updates both the swipe refresh and the
        // adapter's footer.
        commentViewModel.getLoadState().observe(this, state -> {
            if (state == null) {
                return;
            }
            LoadingStateHelper.updateLoadState(refreshLayout, replyAdapter, state.intValue());
        });
        // Every reply result is tracked, but only a success reloads the detail and records the
        // content in the timed cache that sendReply checks.
        commentViewModel.getReplyResult().observe(this, result -> {
            if (result != null) {
                getReplyHelper().updateResult(result.isSuccess);
                if (result.isSuccess) {
                    dataChanged = true;
                    commentViewModel.loadDetail(commentId);
                    // Once this content is cached for the comment, sendReply rejects the same text
                    // while the cache reports it fresh.
                    TimedCacheHelper.cacheByIndexB(commentId, result.content);
                }
                ContentEventTracker.trackReplyEvent(this, result, pkgName, getDataId());
            }
        });
        // pkgName is read here, after super.onCreate; it is filled by parseIntent, which initId
        // calls.
        if (!TextUtils.isEmpty(pkgName)) {
            rankingViewModel.getAppInfo(pkgName).observe(this, appInfoObserver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PageOpenTracker.trackPageOpenWithGame(this, pkgName);
    }

    /**
     * Reports a browse-page event when the page leaves view, with the reply count, the read ratio
     * and the time since mPageBrowseHandle.startTime. Package and content id are added only if the
     * ranking detail has loaded.
     */
    @Override
    public void disExposure() {
        super.disExposure();
        BiEventBrowsePage biEventBrowsePage = new BiEventBrowsePage();
        biEventBrowsePage.current_page = CommunityTrackHelper.getActivityPageName(mContext);
        biEventBrowsePage.pageview_page = String.valueOf(commentViewModel.getRepliesTotal());

        if (detailInfo != null) {
            biEventBrowsePage.game_packagename = detailInfo.getPkgname();
            biEventBrowsePage.content_id = String.valueOf(detailInfo.communityId);

            biEventBrowsePage.set__items("game", detailInfo.getPkgname());
        }
        // readRatio is the largest value the app bar listener recorded, for example 0.75 if at
        // most 600 of 800 pixels were visible.
        biEventBrowsePage.pageview_percent = String.valueOf(readRatio);
        biEventBrowsePage.pageview_page = String.valueOf(commentViewModel.getReplyCount());
        biEventBrowsePage.pageview_duration = DurationUtil.calculate(mPageBrowseHandle.startTime) + "";

        BiUploadHelper.getInstance().reportBrowsePage(biEventBrowsePage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        mContext.unregisterReceiver(installReceiver);
    }

    /**
     * Receives app info from the repository. It keeps the syncFree copy as appInfo with its star
     * rating clamped by RatingScale, then refreshes the download UI.
     */
    private final Observer<GaltenorAppInfo> appInfoObserver = new Observer<GaltenorAppInfo>() {
        @Override
        public void onChanged(GaltenorAppInfo appInfo) {
            Log.d(TAG, String.format("CommentDetailActivity/onChanged:thread(%s)", Thread.currentThread().getName()));
            if (appInfo != null) {
                AppCommentDetailActivity.this.appInfo = appInfo.syncFree();
                float rating = RatingScale.clampRating((float) AppCommentDetailActivity.this.appInfo.getStar());
                AppCommentDetailActivity.this.appInfo.setStar(rating);
                /** 监听下载状态 用于更新UI*/
                updateAppInfo(appInfo);
            }
        }
    };

    /**
     * 界面点击回调
     */
    private final AppCommentHeaderView.HeaderClickCallback headerCallback = new AppCommentHeaderView.HeaderClickCallback() {
        // Header callbacks. The avatar opens the author's personal page. The operate button opens
        // the comment menu with pkgName attached, and its click is tracked even when login fails.
        @Override
        public void onAvatarClick(AppComment comment) {
            int rid = comment.getRid();
            PersonalHomeActivity.start(mContext, rid);
            CommunityTrackHelper.ClickTracker.trackContextAvatarClick(AppCommentDetailActivity.this, comment.id, pkgName, rid);
        }

        @Override
        public void onOperateClick(AppComment comment) {
            if (checkLogin()) {
                getActionHelper().showOperateMenu(comment.setPkgName(pkgName));
            }
            ClickTracker.trackResultButtonClick(AppCommentDetailActivity.this, "",
                    ReasonResult.SUCCESS.setCommentId(comment.id), pkgName);
        }
    };

    // 动态注册应用安装监听事件
    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries either installingPackageName or uninstallPackageName. It is
            // handled only when appInfo is loaded and the package matches the app shown.
            if (intent != null) {
                Log.i("nbox_intent", "action:" + intent.getAction() + "    bundles:" + intent.getExtras());
                String action = intent.getAction();
                if (appInfo != null
                        && TextUtils.equals(action, context.getPackageName() + VersionManager.codeA)) {
                    Log.d(TAG, "onReceive: " + VersionManager.codeA);
                    String installingPackageName = intent.getStringExtra("installingPackageName");
                    String uninstallPackageName = intent.getStringExtra("uninstallPackageName");
                    // Both names empty means there is nothing to match, so the broadcast is
                    // dropped.
                    if (TextUtils.isEmpty(installingPackageName) && StringUtils.isEmpty(uninstallPackageName)) {
                        Log.d(TAG, "onReceive: pkg is empty");
                        return;
                    }
                    // An empty uninstall name is read as an install, so a broadcast with both
                    // names filled counts as an uninstall of uninstallPackageName.
                    boolean isInstall = StringUtils.isEmpty(uninstallPackageName);
                    String pkg = isInstall ? installingPackageName : uninstallPackageName;
                    if (appInfo.getAppPackageName().equals(pkg)) {
                        if (isInstall) {
                            // On install, status, path, game type and progress are copied from the
                            // record InitialData holds for that package; nothing changes if it has
                            // none.
                            GaltenorAppInfo info = InitialData.getInstance(mContext).findAppInfo(-1, 0, installingPackageName);
                            Log.d(TAG, "onReceive: " + info);
                            if (info != null) {
                                appInfo.setDownloadStatus(info.getDownloadStatus());
                                appInfo.setPath(info.getPath());
                                appInfo.setGameType(info.getGameType());
                                appInfo.setDownloadProgress(info.getDownloadProgress());
                                boolean rmObb = intent.getBooleanExtra("", true);
                                // With the flag set and neither main nor patch obb recorded, the
                                // status is forced to 5 before the UI refresh.
                                if (rmObb && TextUtils.isEmpty(info.getMainObb()) && TextUtils.isEmpty(info.getPatchObb())) {
                                    appInfo.setDownloadStatus(5);
                                }
                                LogUtil2.debug(TAG, "5--progress = " + appInfo.getDownloadProgress() + " status = " +
                                        appInfo.getDownloadStatus());
                                updateAppInfo(appInfo);
                            }
                        } else {
                            // On uninstall the card is reset to progress 0, status 0 and game type
                            // "7" before redrawing.
                            appInfo.setDownloadProgress(0);
                            appInfo.setDownloadStatus(0);
                            appInfo.setGameType("7");
                            LogUtil2.debug(TAG, "6--progress = " + appInfo.getDownloadProgress() + " status = " +
                                    appInfo.getDownloadStatus());
                            updateAppInfo(appInfo);
                        }
                    }
                }
            }
        }
    };

    /**
     * Redraws the download button from the given info. When progress is 0 it also copies obb and
     * patch fields from the first InitialData entry whose package matches the activity's own
     * appInfo, not the argument.
     */
    private void updateAppInfo(GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        appInfoView.setupDownloadState(appInfo);
        if (appInfo.getDownloadProgress() == 0) {
            for (GaltenorAppInfo info : InitialData.getInstance(getApplicationContext()).getAppInfos()) {
                if (info.getAppPackageName().equals(this.appInfo.getAppPackageName())) {
                    this.appInfo.setMainObb(info.getMainObb());
                    this.appInfo.setPatch(info.getPatch());
                    this.appInfo.setPatchObb(info.getPatchObb());
                    break;
                }
            }
        }
    }

    @Override
    protected void initId() {
        // Runs first because the listeners set up below, and the observers, read commentId and
        // pkgName.
        parseIntent();

        ToolbarView toolbar = findViewById(R.id.v_toolbar);
        // Back from the toolbar goes through finishWithResult, the same path as the hardware back
        // key, so the result is set either way.
        toolbar.setOnBackClickListener(() -> {
            finishWithResult();
        });

        appInfoView = findViewById(R.id.v_app_info);
        appInfoView.setOnClickCallback(new CommentDetailAppInfoView.OnClickCallback() {
            @Override
            public void onAppClick(GaltenorAppInfo appInfo) {
                AppDetailActivity.start(AppCommentDetailActivity.this, appInfo.appPackageName, "other");
                ClickTracker.trackAppInfoAreaClick(AppCommentDetailActivity.this, appInfo);
                DetailContentTracker.reportAppDetail(appInfo);
            }

            @Override
            public void onFailureClick() {
                // Retrying after a failure reloads only the ranking detail, not the comment or
                // replies.
                reloadData();
            }
        });

        headerView = findViewById(R.id.v_app_comment_header);
        headerView.setOnClickCallback(headerCallback);
        commentText = findViewById(R.id.tv_comment);
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                //双击点赞，但是已点赞不会取消
                if (checkLogin() && !likeButton.isSelected()) {
                    // Double tap on the comment body only likes, with action 1; a comment already
                    // liked is left as it is, so it cannot be unliked by double tap.
                    commentViewModel.likeReply(commentId, 1);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        findViewById(R.id.v_app_comment_info).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
        replyCountView = findViewById(R.id.tv_app_comment_reply_count);

        replyCountBottom = findViewById(R.id.tv_reply_count_bottom);
        likeButton = findViewById(R.id.tv_comment_like_bottom);
        dislikeButton = findViewById(R.id.tv_comment_dis_bottom);
        shareButton = findViewById(R.id.iv_share_bottom);
        inputButton = findViewById(R.id.tv_input_bottom);
        likeButton.setOnClickListener(this);
        dislikeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        replyCountBottom.setOnClickListener(this);
        inputButton.setOnClickListener(this);

        PackageChecker packageChecker = PackageChecker.Companion.getInstance();
        // The share button is hidden when PackageChecker reports isFunPlayRuntime.
        if (packageChecker.isFunPlayRuntime()) {
            shareButton.setVisibility(View.GONE);
        }

        refreshLayout = findViewById(R.id.refresh);
        if (ThemeColors.isDarkTheme(mContext)) {
            refreshLayout.setColorSchemeColors(ThemeColors.primaryColor);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor(""));
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshComments();
            }
        });
        appBarLayout = findViewById(R.id.v_app_bar);
        // Updates readRatio as the app bar scrolls. It is skipped while the comment text is still
        // empty, so loading states do not count as reading.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (TextUtils.isEmpty(commentText.getText().toString())) {
                    return;
                }
                int height = appBarLayout.getHeight();
                Rect rect = new Rect();
                appBarLayout.getLocalVisibleRect(rect);
                // Visible bottom over height; with height 800 and bottom 600 the ratio is 0.75,
                // and because of max a later 0.25 leaves it at 0.75.
                readRatio = Math.max(readRatio, (rect.bottom + .0f) / height);
            }
        });
        commentList = findViewById(R.id.rv_comment);
        // Reply row callbacks. Votes and menus need login, but each click is tracked whether or
        // not the user is logged in.
        replyAdapter = new AppCommentReplyAdapter(new AppCommentReplyView.OnReplyActionListener() {
            @Override
            public void onVoteClick(AppComment.AppCommentReply reply, int action) {
                if (checkLogin()) {
                    commentViewModel.toggleLike(reply.id, action);
                }
                ClickTracker.trackResultActionClick(AppCommentDetailActivity.this, action,
                        ReasonResult.SUCCESS.setReplyId(reply.id), pkgName);
            }

            @Override
            public void onOperateClick(AppComment.AppCommentReply reply) {
                if (checkLogin()) {
                    // The reply menu needs the parent comment's dataId, so it is skipped until the
                    // detail has loaded.
                    if (comment != null) {
                        getActionHelper().showReplyOperateMenu(reply, pkgName, comment.dataId);
                    }
                }
                ClickTracker.trackResultButtonClick(AppCommentDetailActivity.this, "",
                        ReasonResult.SUCCESS.setReplyId(reply.id), pkgName);
            }

            @Override
            public void onReplyCountClick(AppComment.AppCommentReply reply) {
                if (checkLogin()) {
                    getReplyHelper().showReplyMenu(reply, commentList);
                }
                ClickTracker.trackResultButtonClick(AppCommentDetailActivity.this, "",
                        ReasonResult.SUCCESS.setReplyId(reply.id), pkgName);
            }

            @Override
            public void onAvatarClick(AppComment.AppCommentReply reply) {
                if (reply == null) {
                    return;
                }
                // Avoids starting a new page from an activity that is already finishing or gone.
                if (ActivityUtils.isContextFinished(mContext)) {
                    return;
                }
                int rid = reply.getRid();
                PersonalHomeActivity.start(mContext, rid);
                ClickTracker.trackReplyAvatarClick(mContext, reply.id, pkgName, rid);
            }
        });
        // The footer's load-more and retry go through the same methods as swipe refresh, so the
        // network and refresh checks apply to them as well.
        replyAdapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreComments();
            }

            @Override
            public void onRetry() {
                refreshComments();
            }
        });
        commentList.setAdapter(replyAdapter);
        commentList.setLayoutManager(new LinearLayoutManager(mContext));
    }

    /**
     * true only for a real-name-verified user; otherwise it starts the login flow and returns
     * false, so callers simply stop.
     */
    private boolean checkLogin() {
        if (UserInfoHelper.getInstance().isRealNameVerified(this)) {
            return true;
        }
        RouterServices.accountRouter.invokeLogin(this);
        return false;
    }

    /**
     * Reads launch arguments either from a view intent's URI query, where the page labels for
     * tracking are also set, or from the extras written by start. A view intent without data
     * finishes at once.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data == null) {
                finish();
                return;
            }
            String commentIdString = data.getQueryParameter("comment_id");
            // A missing or empty comment_id becomes -1, which triggers the "comment does not
            // exist" toast below.
            commentId = TextUtils.isEmpty(commentIdString) ?
                    -1 : NumberUtil.parseInt(commentIdString);
            userId = data.getQueryParameter("user_id");
            pkgName = data.getQueryParameter("pkg");
            fromKey = "other";
            fromMarket = 0;
            mPageDes.firstPage = "鉴赏家协会页";
            mPageDes.secondArea = "鉴赏家协会页_" + BiLabels.writeReviewArea;
        } else {
            commentId = intent.getIntExtra("comment_id", -1);
            userId = intent.getStringExtra("user_id");
            pkgName = intent.getStringExtra("pkg");
            fromKey = intent.getStringExtra("key_from");
            fromMarket = intent.getIntExtra("key_from_market", 0);
        }
        // Both checks only warn with a toast; the page keeps loading with the bad value.
        if (commentId < 0) {
            Toast.makeText(mContext, R.string.comment_detail_comment_not_exist,
                    Toast.LENGTH_SHORT).show();
        }
        if (TextUtils.isEmpty(pkgName)) {
            Toast.makeText(mContext, R.string.comment_detail_game_not_exist,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(int id) {
        // do nothing
    }

    /**
     * Bottom bar clicks: reply, like, dislike and share. Each branch tracks its click, and the
     * like and dislike branches need login before anything else happens.
     */
    @Override
    public void singleClick(View v) {
        // The reply count and the input box open the same reply menu for the loaded comment.
        if (v == replyCountBottom || v == inputButton) {
            if (checkLogin()) {
                if (comment != null) {
                    getReplyHelper().showMenu(comment, v);
                }
            }
            ClickTracker.trackBottomResultButtonClick(this, "",
                    ReasonResult.SUCCESS.setCommentId(commentId), pkgName);
        } else if (v == likeButton) {
            if (!checkLogin()) {
                return;
            }
            // A selected button sends the undo code: like is 1 and its undo 3, dislike is 2 and
            // its undo 4. Tapping like while liked sends 3.
            int action = likeButton.isSelected() ? 3 : 1;
            commentViewModel.likeReply(commentId, action);
            ClickTracker.trackBottomResultActionClick(this, action,
                    ReasonResult.SUCCESS.setCommentId(commentId), pkgName);
        } else if (v == dislikeButton) {
            if (!checkLogin()) {
                return;
            }
            int action = dislikeButton.isSelected() ? 4 : 2;
            commentViewModel.likeReply(commentId, action);
            ClickTracker.trackBottomResultActionClick(this, action,
                    ReasonResult.SUCCESS.setCommentId(commentId), pkgName);
        } else if (v == shareButton) {
            // Sharing needs both a login and a loaded comment; the click is tracked in either
            // case.
            if (checkLogin() && comment != null) {
                showCommentDialog(comment, detailInfo);
            }
            ClickTracker.trackBottomShareClick(this, pkgName, commentId);
        }
    }

    private void showCommentDialog(AppComment comment, RankingDetailInfo info) {
        ShareCommentDialog.show(this, comment, info, false);
    }

    /**
     * Starts app info, comment detail and replies in parallel. When offline, the replies show the
     * adapter's error state instead of a request.
     */
    @Override
    protected void loadData() {
        reloadData();
        commentViewModel.loadDetail(commentId);
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            replyAdapter.showRefreshError();
        } else {
            refreshComments();
        }
    }

    /**
     * Offline, it toasts and stops the spinner. Online, it shows the spinner and asks for replies
     * with the refresh flag set.
     */
    public void refreshComments() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "net_unusable"),
                    Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        commentViewModel.loadReplies(commentId, true);
    }

    /**
     * Ignored while a refresh is running so two page loads do not overlap; loads the next page
     * with the refresh flag cleared.
     */
    public void loadMoreComments() {
        if (refreshLayout.isRefreshing()) {
            return;
        }
        replyAdapter.showLoadMore();
        commentViewModel.loadReplies(commentId, false);
    }

    /**
     * Shows the loading state on the app card before requesting the ranking detail, whose observer
     * replaces it.
     */
    private void reloadData() {
        appInfoView.showLoading();
        appDetailViewModel.loadRankingDetail(pkgName);
    }

    /**
     * -1 until the comment detail has loaded.
     */
    private int getDataId() {
        return comment == null ? -1 : comment.dataId;
    }

    /**
     * Called by the reply helper. It rejects text the timed cache still holds for this comment,
     * queues the post as pendingAction and asks for the sensitive-word check; the result observer
     * in onCreate decides whether it runs.
     */
    private void sendReply(AppComment.AppCommentReply reply, final String content) {
        if (checkLogin()) {
            if (TimedCacheHelper.isFreshByIndexB(commentId, content)) {
                ToastUtil.show(this, "");
                return;
            }
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    commentViewModel.postReply(commentId, reply, content);
                    ContentEventTracker.trackReplyWithReset(AppCommentDetailActivity.this,
                            ReasonResult.SUCCESS.setId(commentId, reply),
                            pkgName, getDataId());
                }
            };
            // The check runs asynchronously, so pendingAction has to be set before the request is
            // made.
            sensitiveWordViewModel.requestCheck(content);
        }
        ClickTracker.trackResultButtonClick(AppCommentDetailActivity.this, "",
                ReasonResult.SUCCESS.setId(commentId, reply), pkgName);
    }

    /**
     * Clearing after run means a repeated check result cannot post the same reply twice.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * The back key is consumed so that finishWithResult can set the result before the activity
     * closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Without dataChanged no result is set, so the caller sees the default cancelled result.
     */
    private void finishWithResult() {
        if (dataChanged) {
            Intent data = new Intent();
            data.putExtra("", commentId);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9889 is the request code used when starting the edit. On success the header is cleared
        // and the detail reloaded; since comment is null again, that reload does not set
        // dataChanged, so it is set here.
        if (requestCode == 9889 && resultCode == RESULT_OK) {
            comment = null;
            headerView.setData(null);
            commentViewModel.loadDetail(commentId);
            dataChanged = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public CommentDetailPresenter createPresenter() {
        return null;
    }

    @Override
    public String getLayoutName() {
        return "activity_app_comment_detail";
    }
}
