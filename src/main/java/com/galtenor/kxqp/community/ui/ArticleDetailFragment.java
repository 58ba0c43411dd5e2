/*
 * Shows one community post: header, title, rich-text body, optional collapsing video, topic chips,
 * a sortable comment list and a bottom bar for reply, like and favorite. The detail and comment
 * ViewModels are shared with the activity and hold the content. Observers registered in onCreate
 * take like, favorite, follow and status broadcasts and pass them to the detail ViewModel or to
 * bound views; observers tied to the view lifecycle render the article, items, page state and sort
 * changes. Loading starts in onViewCreated from the arguments and runs again through
 * refreshArticle on lazy load, pull-to-refresh, retry or a sort change, choosing a full detail
 * load or a list refresh depending on whether a usable article is already held. Comments and
 * replies pass through an interceptor chain that checks wording before submitting, and the video
 * area scales and fades a mask as the app bar collapses.
 */
package com.galtenor.kxqp.community.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.player.ExoVideoPlayer;
import com.mibelor.player.PlayerEventListener;
import com.mibelor.player.PlayerListener;
import com.mibelor.player.VideoSizeListener;
import com.galtenor.kxqp.community.adapter.ArticleTopicAdapter;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.helper.ArticleMoreActionHelper;
import com.galtenor.kxqp.community.helper.ArticleMuteSetting;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommentInputHelper2;
import com.galtenor.kxqp.community.helper.CommunityReadCache;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.FollowStatusManager;
import com.galtenor.kxqp.community.helper.InvitationReplyArticleHelper;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LikeStateViewHelper;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.ProgressLoadingHelper;
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper;
import com.galtenor.kxqp.community.helper.SpannableTextHelper;
import com.galtenor.kxqp.community.helper.TimedCacheHelper;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.helper.reply.ArticleCommentReplySubmitter;
import com.galtenor.kxqp.community.helper.reply.ArticleCommentSubmitter;
import com.galtenor.kxqp.community.helper.reply.CheckSensitiveWordsAction;
import com.galtenor.kxqp.community.helper.reply.FailCallback;
import com.galtenor.kxqp.community.helper.reply.ReplyInterceptorChain;
import com.galtenor.kxqp.community.helper.reply.ResultCallback;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.FavoriteStatus;
import com.galtenor.kxqp.community.model.entity.FollowStatus;
import com.galtenor.kxqp.community.model.entity.ILikeState;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.rich.h5.RichEditor;
import com.galtenor.kxqp.community.vm.AbsSortViewModel;
import com.galtenor.kxqp.community.vm.ArticleCommentSortViewModel;
import com.galtenor.kxqp.community.vm.ArticleCommentViewModel;
import com.galtenor.kxqp.community.vm.ArticleDetailViewModel;
import com.galtenor.kxqp.community.vm.CommunityModeratorStateViewModel;
import com.galtenor.kxqp.community.widgets.ArticleHeaderView;
import com.galtenor.kxqp.community.widgets.CreateArticleEntranceView;
import com.galtenor.kxqp.community.widgets.SegmentTabLayout;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.community.widgets.photo.ImagePreviewHelper;
import com.galtenor.kxqp.community.widgets.scroll.ConsecutiveScrollerLayout;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.ViewVisibilityTracker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSelector;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.community.listerner.TabSelectListener;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.mibelor.player.PositionStore;
import com.galtenor.kxqp.widget.video.RankingPlayerController;
import com.galtenor.kxqp.widget.video.ScrollVideoManager;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 帖子详情 Fragment
 *
 * @see ArticleHeaderView 帖子标题、子圈、用户、浏览等数据部分
 * @see com.galtenor.kxqp.community.helper.LikeStateViewHelper 处理点赞状态显示
 */
public class ArticleDetailFragment extends LazyLoadFragment implements View.OnClickListener {

    /**
     * Created lazily on first use and kept for the fragment's life; requireActivity means it may
     * only be called while the fragment is attached.
     */
    public ArticleMoreActionHelper getMoreActionHelper() {
        if (moreActionHelper == null) {
            moreActionHelper = new ArticleMoreActionHelper(requireActivity());
        }
        return moreActionHelper;
    }

    /**
     * Built lazily, and its constructor reads article.getUserId(), so the first call must come
     * after the article observer has stored a non-null article. The callback sends every
     * submission from the input panel into submitComment: reply is null for a top-level comment
     * and is the target comment otherwise.
     */
    public CommentInputHelper2 getCommentInputHelper() {
        if (commentInputHelper == null) {
            commentInputHelper = new CommentInputHelper2(this, article.getUserId(), inputRootView,
                    (reply, content, ats, topicTag, videoDuration) -> {
                        submitComment(reply, content, ats, topicTag, videoDuration);
                    });
        }
        return commentInputHelper;
    }

    /**
     * 曝光监测器
     */
    private ViewVisibilityTracker visibilityTracker;

    /**
     * Must be set before onViewCreated runs, because initViews binds the tracker to the rich
     * editor only if it is already present; a later call stores the tracker but leaves the editor
     * unbound.
     */
    public void setVisibilityTracker(ViewVisibilityTracker visibilityTracker) {
        this.visibilityTracker = visibilityTracker;
    }

    /**
     * Created on the first showLoading call and reused for every later submission.
     */
    private LoadingDialog loadingDialog;

    /**
     * Shows the dialog only while the context is alive, the dialog is not already up and the
     * fragment is visible; otherwise the call does nothing, so a submission from a hidden page
     * runs without a dialog. The dialog object is still created before the visibility check stops
     * it from showing.
     */
    public void showLoading(String str) {
        Context context = getContext();
        if (ActivityUtils.isContextFinished(context)) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }

        if (loadingDialog.isShowing()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        loadingDialog.showWithMessage(str);
    }

    /**
     * Dismisses only a dialog that is showing, and only while the activity is valid, so a callback
     * arriving after the activity has gone leaves it untouched.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (!ActivityUtils.isActivityValid(getContext())) {
                return;
            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds a fresh chain per submission: the sensitive-word check is added first, then exactly
     * one submitter, and proceed() starts it, so the check comes before the submit in the chain. A
     * null articleComment means a new top-level comment; a non-null one means a reply to that
     * comment, and the reply submitter is given neither ats nor topicTag. Nothing happens when the
     * context is finished or ensureLoggedIn returns false.
     */
    private void submitComment(ArticleComment articleComment, String content, List<String> ats, String topicTag, String videoDuration) {
        Context context = getContext();
        if (ActivityUtils.isContextFinished(context)) {
            return;
        }

        //检查登录
        if (!UserPreferenceHelper.ensureLoggedIn(context)) {
            return;
        }

        ReplyInterceptorChain chain = new ReplyInterceptorChain();
        // The check is given one value built from the article id and one built from the content
        // together with the mentions; its callback is what raises the submitting dialog, so the
        // dialog appears from inside the chain rather than before it starts.
        chain.addInterceptor(new CheckSensitiveWordsAction(context, TimedCacheHelper.buildKeyB(articleId), TimedCacheHelper.appendListToKey(content, ats), new FailCallback() {
            @Override
            public void onFail() {
                showLoading(ResourceUtil2.getString(context, "comment_submitting"));
            }
        }));
        if (articleComment == null) {
            // The context is cast to LifecycleOwner, so the host must be a lifecycle-owning
            // activity or the cast throws.
            chain.addInterceptor(new ArticleCommentSubmitter((LifecycleOwner) context, commentViewModel, article.communityId, article.id, content, ats, topicTag, videoDuration,
                    new ResultCallback<ArticleComment>() {
                        @Override
                        public void onResult(ArticleComment result) {
                            //清空回复内容和状态
                            getCommentInputHelper().reset();
                            if (article != null) {
                                // Copies the post author's id onto the new comment before the
                                // detail ViewModel inserts it; skipped when no article is held.
                                result.authorId = article.getUserId();
                            }
                            detailViewModel.addComment(result);
                            //关闭弹窗
                            dismissLoading();
                            StatisticsManager2.getInstance().onCommentPublished();

                            // Runs the action queued by the invitation-reply login callback
                            // exactly once, and only after a top-level comment succeeds; clearing
                            // it stops it firing on the next comment. The reply path never runs
                            // it.
                            if (pendingAction != null) {
                                //评论成功后执行待处理的动作
                                pendingAction.run();
                                pendingAction = null;
                            }
                        }

                        // Only the dialog is dismissed here; unlike onResult, reset() is not
                        // called on the input helper.
                        @Override
                        public void onEmpty() {
                            //评论，失败
                            dismissLoading();
                        }
                    }));
        } else {
            chain.addInterceptor(new ArticleCommentReplySubmitter((LifecycleOwner) context, commentViewModel, article.id, article.communityId, articleComment.id, content, videoDuration,
                    new ResultCallback<ArticleCommentReply>() {
                        @Override
                        public void onResult(ArticleCommentReply result) {
                            //清空回复内容和状态
                            getCommentInputHelper().reset();
                            // Unlike the comment path, no author id is stamped and no pending
                            // action runs.
                            detailViewModel.addReply(result);
                            StatisticsManager2.getInstance().onCommentPublished();
                            dismissLoading();
                        }

                        @Override
                        public void onEmpty() {
                            dismissLoading();
                        }
                    }));
        }
        chain.proceed();
    }

    /**
     * Argument keys written by newInstance and read back in loadArguments; both sides must use
     * these same constants.
     */
    private static final String KEY_ARTICLE_ID = "article_id";
    private static final String KEY_VIDEO_HEIGHT = "video_height";
    private static final String KEY_VIDEO_WIDTH = "video_width";

    /**
     * 得到实例
     *
     * @param articleId 文章id
     * @param height    视频高度，-99 或大于 0 时标题栏初始透明
     * @param width     视频宽度
     * @return 实例
     */
    public static ArticleDetailFragment newInstance(int articleId, int height, int width) {
        // A height of -99 or any positive value makes the toolbar start transparent in
        // loadArguments; only a positive height also pre-sizes the video area before the real
        // video size is known. 0 and other negatives leave the toolbar as laid out.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ARTICLE_ID, articleId);
        bundle.putInt(KEY_VIDEO_HEIGHT, height);
        bundle.putInt(KEY_VIDEO_WIDTH, width);

        ArticleDetailFragment fragment = new ArticleDetailFragment();
        fragment.setArguments(bundle);
        // Sets the base LazyLoadFragment's visible type before the fragment is attached.
        fragment.setVisibleType(3);
        return fragment;
    }

    //状态相关
    /**
     * 文章详情页唯一内容管理者
     */
    private ArticleDetailViewModel detailViewModel;
    /**
     * 版主状态管理
     */
    private CommunityModeratorStateViewModel moderatorStateViewModel;
    /**
     * 评论排序管理者
     */
    private ArticleCommentSortViewModel commentSortViewModel;
    /**
     * 帖子评论管理者
     */
    private ArticleCommentViewModel commentViewModel;

    //其他功能相关
    /**
     * 动态详情更多功能帮助类
     */
    private ArticleMoreActionHelper moreActionHelper;
    /**
     * 评论输入帮助类
     */
    private CommentInputHelper2 commentInputHelper;

    /**
     * 去回复相关 view（与输入相关，因此需要开放给 helper 指定特定范围）
     */
    private View inputRootView;
    /**
     * 快捷回复
     */
    private TextView quickReplyView;
    /**
     * 锐评
     */
    private View rantingLessView;
    /**
     * 页面状态 View
     */
    private ProgressLoadingHelper progressHelper;

    /**
     * 邀请回复帮助类对象
     */
    private InvitationReplyArticleHelper invitationReplyHelper;

    /**
     * 标识需要进一步执行的动作
     */
    private Runnable pendingAction;

    //启动参数相关
    /**
     * 文章id
     */
    private int articleId;

    //数据内容相关
    /**
     * 动态内容
     */
    private Article article;
    /**
     * 是否是版主
     */
    private boolean isModerator;

    //图片、视频
    /**
     * 标题栏
     */
    private ToolbarView toolbarView;
    /**
     * 界面刷新
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the header and comment list as one continuous scroll; its idle callback drives
     * load-more and scrollToChild brings the comment area into view.
     */
    private ConsecutiveScrollerLayout scrollerLayout;
    /**
     * Its vertical offset is 0 when expanded and grows negative while collapsing; the listener in
     * initViews derives the video scaling and mask fade from it.
     */
    private AppBarLayout appBarLayout;
    /**
     * 有视频就显示，通过调整高度，来控制折叠到界面上方哪里
     */
    private View videoContainerView;
    /**
     * 视频控制
     */
    private ExoVideoPlayer videoPlayer;
    /**
     * True only when onStop paused a playing or buffering video, so onStart resumes just that
     * video and leaves one the user paused alone.
     */
    private boolean pausedOnStop;
    /**
     * Built once in setupVideo for the first article with a video; stays null otherwise, which the
     * offset listener checks before moving its children.
     */
    private RankingPlayerController rankingPlayerController;
    /**
     * 最大限制高度
     */
    private int maxVideoHeight;
    /**
     * 当前最小高度
     */
    private int collapsedHeight;

    /**
     * 状态栏文字需要换成深色
     */
    private boolean statusBarDark = false;

    //顶部数据
    /**
     * 帖子数据
     */
    private ArticleHeaderView headerView;
    /**
     * 折叠栏
     */
    private View collapsingToolbarView;
    /**
     * Bottom reply hint; tapping opens the reply panel, and non-empty tip words replace its text.
     */
    private TextView inputBottomView;
    /**
     * Counts are shown as plain numbers, including 0 for likes and favorites; the comment count
     * label is cleared instead of showing 0.
     */
    private TextView likeBottomView, favoriteCountView, bottomCommentCountView;
    private TextView viewsView, timeView, commentCountView;
    private ImageView wonderfulView;
    private View commentReplyView;
    private View favoriteBottomView;
    private View bottomCommentView;
    /**
     * 视频遮罩，折叠到顶部时渐显
     */
    private View videoMaskView;
    /**
     * Records which way the mask last faded, so the offset listener, which fires on every scroll
     * step, starts each fade only once per crossing of the threshold.
     */
    private boolean maskShown;
    /**
     * 点赞状态显示帮助类
     */
    private LikeStateViewHelper likeStateHelper;

    //标题变化
    private TextView titleView;
    private RichEditor detailEditor;
    //子圈/子话题标签
    private RecyclerView topicsView;
    /**
     * Topic chips above the comments; the row is hidden whenever the ViewModel submits a null or
     * empty list.
     */
    private ArticleTopicAdapter<AdapterItem> topicAdapter;

    /**
     * Sort tabs; hidden while the sort ViewModel has no labels.
     */
    private SegmentTabLayout sortTabLayout;

    //List 评论回复区域
    private RecyclerView commentRecyclerView;
    /**
     * Comment list adapter that also shows an empty layout and the load-more, refresh-error and
     * content states driven by page state.
     */
    private MultiAdapter commentAdapter;

    /**
     * The detail and comment ViewModels come from the activity, so they are shared with the host
     * and any other fragment in it, while moderator and sort state belong to this fragment alone.
     * The broadcast observers are registered here with the fragment itself as owner, not its view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailViewModel = ViewModelProviders.of(requireActivity()).get(ArticleDetailViewModel.class);
        moderatorStateViewModel = ViewModelProviders.of(this).get(CommunityModeratorStateViewModel.class);
        commentSortViewModel = ViewModelProviders.of(this).get(ArticleCommentSortViewModel.class);
        commentViewModel = ViewModelProviders.of(requireActivity()).get(ArticleCommentViewModel.class);
        observeStatusChanges();
        CreateArticleEntranceView.countVisit();
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up first because loadArguments touches the toolbar and video container
        // before starting the page load; the ViewModel observers are attached after that.
        initViews(view);
        loadArguments();
        observeViewModels();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Created only when an activity is present; the callback runs after a successful login
            // from the invitation prompt.
            invitationReplyHelper = new InvitationReplyArticleHelper(activity, getViewLifecycleOwner(), new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    return onLoginSuccess();
                }

                // Order matters: onReplyClick clears pendingAction, so the action is assigned
                // after it, and it then runs after the next successful top-level comment.
                public Unit onLoginSuccess() {
                    onReplyClick();
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            CommunityWebHelper.openWonderfulCommentCenter(getContext());
                        }
                    };
                    return null;
                }
            });
        }
    }

    /**
     * Reads the arguments on each view creation; a missing bundle returns before selectPage, so
     * nothing is loaded from here. Example: newInstance(42, 600, 1080) sizes the video area from
     * 600 high by 1080 wide, makes the toolbar transparent and selects page 42, while
     * newInstance(42, -99, 0) only makes the toolbar transparent.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        articleId = bundle.getInt(KEY_ARTICLE_ID, 0);
        int videoHeight = bundle.getInt(KEY_VIDEO_HEIGHT, 0);
        if (videoHeight == -99 || videoHeight > 0) {
            if (videoHeight > 0) {
                //直接赋值调整
                int videoWidth = bundle.getInt(KEY_VIDEO_WIDTH, 0);
                resizeVideoArea(videoHeight, videoWidth);
            }
            // The toolbar starts transparent over the video area; setupVideo keeps this or
            // switches to an opaque toolbar once the article arrives.
            toolbarView.setAlphaBackgroundColor(0);
            toolbarView.setScrollAlpha(0f);
        }

        //加载数据
        detailViewModel.selectPage(articleId);
    }

    /**
     * 初始化 View的点击和数据适配
     */
    private void initViews(@NonNull View view) {
        // Binds no view at all when the fragment has no context.
        Context context = getContext();
        if (context == null) {
            return;
        }

        inputRootView = view.findViewById(R.id.v_input_root);
        //toolbar
        toolbarView = view.findViewById(R.id.v_toolbar);
        // Back finishes the host activity directly; the center title opens the community only once
        // an article with a positive community id is held; the end button opens the more-actions
        // sheet with the current moderator flag.
        toolbarView.setOnClickListener(new ToolbarView.ToolbarClickAdapter() {
            @Override
            public void onBackClick() {
                ((Activity) context).finish();
            }

            @Override
            public void onCenterClick() {
                if (article != null && article.communityId > 0) {
                    CommunityDetailActivity.start(context, article.communityId);
                }
            }

            @Override
            public void onEndClick() {
                getMoreActionHelper().show(article, isModerator);
            }
        });
        //header
        appBarLayout = view.findViewById(R.id.v_appbar);
        // Nothing happens in full-screen or tiny-screen mode, before the player has a height, or
        // when the player has no video view.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (videoPlayer.isFullScreen() || videoPlayer.isTinyScreen()) {
                    return;
                }
                int videoHeight = videoPlayer.getHeight();
                if (videoHeight == 0) {
                    return;
                }

                View videoView = videoPlayer.getVideoView();
                if (videoView == null) {
                    return;
                }

                //随折叠缩放并平移视频
                float percent = (videoHeight + verticalOffset) / (videoHeight * 1.0f);
                videoView.setScaleX(percent);
                videoView.setScaleY(percent);
                float top = -verticalOffset / 2.0f;
                videoView.setTranslationY(top);
                if (rankingPlayerController != null) {
                    rankingPlayerController.setChildTranslationY(top);
                }

                // The threshold is 1.75 toolbar heights of app bar still on screen. Example: a 150
                // px toolbar gives 262.5; a 750 px app bar at offset -500 leaves 250 px, below it,
                // so the mask fades in; at offset -400 it leaves 350 px and the mask fades out.
                float translationDistance = toolbarView.getHeight() * 1.75f;
                int moveLine = appBarLayout.getHeight() + verticalOffset;
                if (moveLine < translationDistance) {
                    //显示遮罩
                    if (!maskShown) {
                        maskShown = true;
                        // Cancelling first stops a fade in the other direction from finishing
                        // later and overwriting this one. The toolbar alpha follows the fraction
                        // from 0 to 1 over 1000 ms, and only when the fade ends is the dark
                        // status-bar style applied and statusBarDark set for exposure().
                        videoMaskView.animate().cancel();
                        videoMaskView.animate()
                                .alpha(1)
                                .setDuration(1000)
                                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                                        float fraction = animation.getAnimatedFraction();
                                        toolbarView.setScrollAlpha(Math.max(0, Math.min(1, fraction)));
                                    }
                                }).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        statusBarDark = true;
                                        StatusBarHelper.applyDarkStatusBar(context);
                                    }
                                })
                                .start();
                    }
                } else {
                    //背景恢复透明
                    if (maskShown) {
                        maskShown = false;
                        // Mirror of the fade-in: toolbar alpha goes from 1 back to 0, and the
                        // light status-bar style is applied and recorded only when the fade ends.
                        videoMaskView.animate().cancel();
                        videoMaskView.animate()
                                .alpha(0)
                                .setDuration(1000)
                                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                                        float fraction = animation.getAnimatedFraction();
                                        toolbarView.setScrollAlpha(Math.max(0, Math.min(1, 1 - fraction)));
                                    }
                                })
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        statusBarDark = false;
                                        StatusBarHelper.applyLightStatusBar(context);
                                    }
                                })
                                .start();
                    }
                }
            }
        });
        collapsingToolbarView = view.findViewById(R.id.v_collapsing_toolbar);
        //view
        videoContainerView = view.findViewById(R.id.v_video_container);
        videoMaskView = view.findViewById(R.id.v_video_mask);
        videoPlayer = view.findViewById(R.id.v_video);

        //bottom
        inputBottomView = view.findViewById(R.id.tv_input_bottom);
        inputBottomView.setOnClickListener(this);

        likeBottomView = view.findViewById(R.id.tv_article_like_bottom);
        // Taps go to the shared LikeStateManager; the bottom count and this helper are redrawn by
        // the article-like observer in observeStatusChanges when a matching LikeStatus arrives.
        likeStateHelper = new LikeStateViewHelper(view.findViewById(R.id.v_article_like_bottom), null);
        likeStateHelper.setTrackLabel("底部");
        likeStateHelper.setLikeStateListener(new LikeStateViewHelper.OnLikeStateChangeListener() {
            @Override
            public void setLikeState(@NonNull ILikeState likeState, int currentState) {
                LikeStateManager.getInstance(context).like(likeState, currentState);
            }
        });

        favoriteCountView = view.findViewById(R.id.tv_article_favorite_bottom);
        favoriteBottomView = view.findViewById(R.id.v_article_favorite_bottom);
        favoriteBottomView.setOnClickListener(this);
        bottomCommentCountView = view.findViewById(R.id.tv_bottom_comment);
        bottomCommentView = view.findViewById(R.id.v_bottom_comment);
        bottomCommentView.setOnClickListener(this);
        commentReplyView = view.findViewById(R.id.v_comment_reply);

        refreshLayout = view.findViewById(R.id.v_refresh);
        // The spinner uses the theme color when theming is on and a fixed green otherwise.
        if (ThemeColors.isThemeEnabled(context)) {
            refreshLayout.setColorSchemeColors(ThemeColors.themeColor);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        // Pull-to-refresh keeps the page content and shows only the spinner, unlike the overlay
        // retry button, which restores the full loading page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshArticle(false);
            }
        });
        scrollerLayout = view.findViewById(R.id.v_scroll);
        //article
        headerView = view.findViewById(R.id.v_header);
        titleView = view.findViewById(R.id.tv_article_title);
        detailEditor = view.findViewById(R.id.re_detail);
        //横向
        topicsView = view.findViewById(R.id.rv_topics);
        // Vertical scrolling is disabled so the chips lay out at full height inside the outer
        // scroller instead of scrolling on their own.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                //屏蔽滚动
                return false;
            }
        };
        topicsView.setLayoutManager(layoutManager);
        topicAdapter = new ArticleTopicAdapter<>();
        topicsView.setAdapter(topicAdapter);

        commentCountView = view.findViewById(R.id.tv_comment_count);
        viewsView = view.findViewById(R.id.tv_article_views);
        timeView = view.findViewById(R.id.tv_time);
        wonderfulView = view.findViewById(R.id.iv_wonderful);

        //分类条件
        sortTabLayout = view.findViewById(R.id.tl_sort);
        //评论列表
        commentRecyclerView = view.findViewById(R.id.rv_comment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        commentRecyclerView.setLayoutManager(linearLayoutManager);
        commentAdapter = new MultiAdapter() {
            @Override
            protected int getEmptyLayoutRes() {
                return com.mibelor.ggspace.main.R.layout.view_empty_data_article_detail;
            }
        };
        commentRecyclerView.setAdapter(commentAdapter);
        // Footer retry refreshes with the spinner only; load-more goes through loadMore, which
        // skips while a refresh is running.
        commentAdapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public void onRetry() {
                refreshArticle(false);
            }
        });

        initEditor();

        //监听滚动状态：用于实现加载更多检查
        scrollerLayout.setOnVerticalScrollChangeListener(new ConsecutiveScrollerLayout.OnVerticalScrollChangeListener() {
            @Override
            public void onVerticalScrollChange(View v, int scrollY, int oldScrollY, int scrollState) {
                if (scrollState == ConsecutiveScrollerLayout.SCROLL_STATE_IDLE) {
                    //结束滚动时检查加载更多
                    commentAdapter.checkLoadMore();
                }
            }
        });

        //页面状态
        progressHelper = new ProgressLoadingHelper(context);
        progressHelper.attachView((ViewGroup) view.findViewById(R.id.v_detail_root), null);
        progressHelper.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (!ClickGuard.isFastClick(v)) {
                    refreshArticle(true);
                }
            }
        });
        progressHelper.setRetryLayoutBackgroundColor(Color.WHITE);

        // A tab tap only hands the position to the sort ViewModel; syncing the tab and reloading
        // the list are left to the sort type observer in observeViewModels.
        sortTabLayout.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                commentSortViewModel.selectSort(position);
            }
        });

        // Binds only if setVisibilityTracker was called before the view was created.
        if (visibilityTracker != null) {
            visibilityTracker.bindEditor(detailEditor);
        }
    }

    private void initEditor() {
        // Fixed styling for the post body: dark grey text, font size 15 and line height 25.
        detailEditor.setEditorFontColor(Color.parseColor("#333333"));
        detailEditor.setEditorFontSize(15);
        detailEditor.setLineHeight(25);
        detailEditor.setLookerCallback(new RichEditor.LookerCallback() {

            //图片预览
            @Override
            public void onPreviewImage(int fromPosition, List<String> imgList) {
                // Opens the preview over the article's own image list starting at fromPosition;
                // nothing opens without a context.
                Context context = getContext();
                if (context != null) {
                    ImagePreviewHelper.showScreenshots(context, null, article.getImgList(), fromPosition);
                }
            }

            //打开用户主页
            @Override
            public void onImageClick(int userId) {
                PersonalHomeActivity.start(getContext(), userId);
            }

            //打开链接
            @Override
            public void onLinkOpen(String url) {
                CommunityWebHelper.openUrl(getContext(), url);
            }
        });
    }

    /**
     * 监听其他状态变化
     */
    private void observeStatusChanges() {
        // Keeps the favorite button and count in step with favorite changes, but only for a status
        // whose id equals this article's id and only once an article is held.
        LikeStateManager.getInstance().getFavoriteData().observeWhileAlive(this, new Observer<FavoriteStatus>() {
            @Override
            public void onChanged(FavoriteStatus favoriteStatus) {
                onFavoriteChanged(favoriteStatus);
            }

            public void onFavoriteChanged(FavoriteStatus favoriteStatus) {
                if (article != null && article.id == favoriteStatus.id) {
                    article.favoriteStatus = favoriteStatus.favoriteStatus;
                    article.favoriteNum = favoriteStatus.favoriteNum;

                    favoriteBottomView.setSelected(article.isFavorite());
                    favoriteCountView.setText(String.valueOf(article.favoriteNum));
                }
            }
        });

        LikeStateManager.getInstance().getArticleLikeData().observeWhileAlive(this, new Observer<LikeStatus>() {
            @Override
            public void onChanged(LikeStatus likeStatus) {
                onArticleLikeChanged(likeStatus);
            }

            // Likes are matched on the article's anchor id rather than its plain id. On a match
            // the local copy is updated first and the views are redrawn from it; a like status of
            // 1 is also counted for statistics.
            public void onArticleLikeChanged(LikeStatus likeStatus) {
                if (article == null) {
                    return;
                }
                if (article.getAnchorId() == likeStatus.id) {
                    //更新本地数据
                    article.setLikeCount(likeStatus.likeNum);
                    article.setLikeState(likeStatus.likeStatus);

                    likeBottomView.setText(String.valueOf(article.getLikeCount()));
                    if (likeStateHelper != null) {
                        likeStateHelper.bindLikeState(article);
                    }
                    if (likeStatus.likeStatus == 1) {
                        StatisticsManager2.getInstance().onArticleLiked();
                    }
                }
            }
        });

        LikeStateManager.getInstance().getCommentLikeData().observeWhileAlive(this, new Observer<LikeStatus>() {
            @Override
            public void onChanged(LikeStatus likeStatus) {
                onCommentLikeChanged(likeStatus);
            }

            // Comment likes go straight to the detail ViewModel, which owns the comment items.
            public void onCommentLikeChanged(LikeStatus likeStatus) {
                detailViewModel.applyCommentLike(likeStatus);
            }
        });
        LikeStateManager.getInstance().getReplyLikeData().observeWhileAlive(this, new Observer<LikeStatus>() {
            @Override
            public void onChanged(LikeStatus likeStatus) {
                onReplyLikeChanged(likeStatus);
            }

            // Reply likes are passed to revertCommentLike on the detail ViewModel.
            public void onReplyLikeChanged(LikeStatus likeStatus) {
                detailViewModel.revertCommentLike(likeStatus);
            }
        });

        // This and the hub broadcasts below are passed to their detail ViewModel methods without
        // any filtering here.
        CommunityStatusHub.getInstance().getTopStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus articleStatus) {
                onStatusChanged(articleStatus);
            }

            public void onStatusChanged(ArticleStatus articleStatus) {
                detailViewModel.applyArticleStatusA(articleStatus);
            }
        });
        CommunityStatusHub.getInstance().getSinkStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus articleStatus) {
                onStatusChanged(articleStatus);
            }

            public void onStatusChanged(ArticleStatus articleStatus) {
                detailViewModel.applyArticleStatusB(articleStatus);
            }
        });
        CommunityStatusHub.getInstance().getDigestStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus articleStatus) {
                onStatusChanged(articleStatus);
            }

            public void onStatusChanged(ArticleStatus articleStatus) {
                detailViewModel.applyArticleStatusC(articleStatus);
            }
        });
        CommunityStatusHub.getInstance().getClassifyStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus articleStatus) {
                onStatusChanged(articleStatus);
            }

            public void onStatusChanged(ArticleStatus articleStatus) {
                detailViewModel.applyArticleStatusD(articleStatus);
            }
        });
        CommunityStatusHub.getInstance().getPlateStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus articleStatus) {
                onStatusChanged(articleStatus);
            }

            public void onStatusChanged(ArticleStatus articleStatus) {
                detailViewModel.applyArticleStatusE(articleStatus);
            }
        });
        CommunityStatusHub.getInstance().getSelectedPlate().observeWhileAlive(this, new Observer<Plate>() {
            @Override
            public void onChanged(Plate plate) {
                onPlateChanged(plate);
            }

            public void onPlateChanged(Plate plate) {
                detailViewModel.applyPlate(plate);
            }
        });
        CommunityStatusHub.getInstance().getIdentityStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus articleStatus) {
                onStatusChanged(articleStatus);
            }

            public void onStatusChanged(ArticleStatus articleStatus) {
                detailViewModel.applyArticleStatusF(articleStatus);
            }
        });
        CommunityStatusHub.getInstance().getRoleGroupUpdate().observeWhileAlive(this, new Observer<CommunityRoleGroup>() {
            @Override
            public void onChanged(CommunityRoleGroup communityRoleGroup) {
                onRoleGroupChanged(communityRoleGroup);
            }

            public void onRoleGroupChanged(CommunityRoleGroup communityRoleGroup) {
                detailViewModel.applyRoleGroupA(communityRoleGroup);
            }
        });
        CommunityStatusHub.getInstance().getRoleGroupSelect().observeWhileAlive(this, new Observer<CommunityRoleGroup>() {
            @Override
            public void onChanged(CommunityRoleGroup communityRoleGroup) {
                onRoleGroupChanged(communityRoleGroup);
            }

            public void onRoleGroupChanged(CommunityRoleGroup communityRoleGroup) {
                detailViewModel.applyRoleGroupB(communityRoleGroup);
            }
        });

        //本帖被删除时关闭页面
        CommunityStatusHub.getInstance().getDeleteStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus articleStatus) {
                onStatusChanged(articleStatus);
            }

            public void onStatusChanged(ArticleStatus articleStatus) {
                // Unlike the other broadcasts, this one is filtered here: a null status or another
                // article's id is ignored.
                if (articleStatus != null && articleStatus.id == articleId) {
                    Context context = getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });
        CommunityStatusHub.getInstance().getMemberStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus articleStatus) {
                onStatusChanged(articleStatus);
            }

            public void onStatusChanged(ArticleStatus articleStatus) {
                detailViewModel.applyArticleStatusG(articleStatus);
            }
        });
        // The hub's integer is passed to removeComment; null values are dropped first.
        CommunityStatusHub.getInstance().getDeletedCommentId().observeWhileAlive(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                onItemCountChanged(integer);
            }

            public void onItemCountChanged(Integer itemCount) {
                if (itemCount != null) {
                    detailViewModel.removeComment(itemCount);
                }
            }
        });

        //关注信息
        FollowStatusManager.followStatusLiveData.observeWhileAlive(this, new Observer<FollowStatus>() {
            @Override
            public void onChanged(FollowStatus followStatus) {
                onFollowChanged(followStatus);
            }

            public void onFollowChanged(FollowStatus followStatus) {
                detailViewModel.applyFollowStatus(followStatus);
            }
        });
    }


    /**
     * Observers here use the view lifecycle, so they go away with the view and are added again in
     * the next onViewCreated; the context is captured once for the login manager and the toast.
     */
    private void observeViewModels() {
        final Context context = getContext();
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();

        // 版主状态变化
        moderatorStateViewModel.getAdminState().observe(lifecycleOwner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean adminState) {
                onModeratorChanged(adminState);
            }

            public void onModeratorChanged(Boolean adminState) {
                // A null state counts as not moderator. With an article held, moderator state
                // marks its community in CommunityReadCache and non-moderator state unmarks it.
                isModerator = adminState != null && adminState;
                if (article != null) {
                    if (isModerator) {
                        CommunityReadCache.markRead(article.communityId);
                    } else {
                        CommunityReadCache.unmarkRead(article.communityId);
                    }
                }
            }
        });
        LoginStateManager.getInstance(context).getLoginState().observe(lifecycleOwner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean state) {
                onLoginChanged(state);
            }

            // A logged-out user who was not a moderator needs no check; any other case, including
            // a moderator logging out, re-queries the moderator state for the article's community.
            // Nothing is queried before an article is held.
            public void onLoginChanged(Boolean state) {
                boolean hasLogin = state != null && state;
                boolean logout = !hasLogin;
                if (logout && !isModerator) {
                    //未登录
                    return;
                }
                //重新获取版主状态
                if (article != null) {
                    moderatorStateViewModel.checkModeratorState(article.communityId);
                }
            }
        });

        CommunityStatusHub.getInstance().getArticleChanged().observeWhileAlive(lifecycleOwner, new Observer<Article>() {
            @Override
            public void onChanged(Article changedArticle) {
                onArticleChanged(changedArticle);
            }

            public void onArticleChanged(Article changedArticle) {
                // A changed-article broadcast with this id triggers a fresh detail load; changes
                // to other posts are ignored.
                if (changedArticle != null && changedArticle.id == articleId) {
                    detailViewModel.loadDetail(articleId);
                }
            }
        });

        detailViewModel.getArticleState().observe(lifecycleOwner, new Observer<Article>() {
            @Override
            public void onChanged(Article article) {
                onArticleChanged(article);
            }

            public void onArticleChanged(Article article) {
                // Video setup runs first and for every value, including null, so a failed load
                // also hides the video area and restores an opaque toolbar.
                setupVideo(article);

                //帖子内容
                if (article == null) {
                    // A null article is treated as a failed load: error overlay, error state in
                    // the list and the spinner stopped.
                    progressHelper.showError(getString(R.string.recommend_nodata_try));
                    commentAdapter.showRefreshError();
                    refreshLayout.setRefreshing(false);
                } else {
                    // An id of 0 is treated as a deleted post: a toast is shown and the activity
                    // finishes 100 ms later, before any field or view is updated.
                    if (article.id == 0) {
                        String msg = "内容已删除～";
                        ToastUtil.show(context, msg);
                        commentAdapter.showContent();
                        toolbarView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Context context = getContext();
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            }
                        }, 100);
                        return;
                    }

                    // Read before this.article is replaced, so it describes the previously held
                    // article; when there was none or it was deleted, the item list is refreshed
                    // after binding.
                    boolean isArticleDeleted = isArticleDeleted();

                    // Stored only after the deleted case has returned, so an id-0 result never
                    // replaces the held article.
                    ArticleDetailFragment.this.article = article;
                    //标题部分
                    headerView.setData(article);
                    //文章标题
                    if (TextUtils.isEmpty(article.title)) {
                        titleView.setVisibility(View.GONE);
                    } else {
                        titleView.setText(article.getTitle());
                        titleView.setVisibility(View.VISIBLE);
                    }
                    //文章内容
                    detailEditor.setHtml(article.content);
                    //实际加载是异步的，因此适当延迟后再显示完成
                    detailEditor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressHelper.onSuccess();
                        }
                    }, 200);

                    //标题相关
                    toolbarView.setTitle(article.communityName);
                    toolbarView.setSmallIcon(article.communityIcon);

                    //评论区
                    if (article.commentNum > 0) {
                        String text = String.valueOf(article.commentNum);
                        bottomCommentCountView.setText(text);
                        commentCountView.setText(text);
                    } else {
                        bottomCommentCountView.setText("");
                        commentCountView.setText("");
                    }

                    //底部栏
                    favoriteBottomView.setSelected(article.isFavorite());
                    favoriteCountView.setText(String.valueOf(article.favoriteNum));
                    likeBottomView.setText(String.valueOf(article.getLikeCount()));

                    viewsView.setText(article.viewsNum + "浏览");
                    // viewsNum is text; an empty value hides the label rather than showing the
                    // suffix alone.
                    viewsView.setVisibility(TextUtils.isEmpty(article.viewsNum) ? View.GONE : View.VISIBLE);
                    timeView.setText(article.getLastModifyTime());
                    wonderfulView.setVisibility(article.wonderful ? View.VISIBLE : View.GONE);
                    if (likeStateHelper != null) {
                        likeStateHelper.bindLikeState(article);
                    }
                    // Re-checked on every article update so isModerator follows the article's
                    // community.
                    moderatorStateViewModel.checkModeratorState(article.communityId);
                    //之前没有有效帖子，就重新拉取列表
                    if (isArticleDeleted) {
                        //拉取详情列表
                        detailViewModel.refresh();
                    }

                    invitationReplyHelper.updateReplyCount(article.id);
                }
            }
        });
        detailViewModel.getPageState().observe(lifecycleOwner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                onPageStateChanged(state);
            }

            // Null states are ignored. Each state goes to LoadingStateHelper for the spinner and
            // list footer; state 1 also posts a scroll to the first item so it runs after the
            // pending list update, and state 6 requests the quick reply words.
            public void onPageStateChanged(Integer state) {
                if (state != null) {
                    LoadingStateHelper.updateLoadState(refreshLayout, commentAdapter, state);
                    if (state == 1) {
                        commentRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                //滚动到最顶部
                                commentRecyclerView.scrollToPosition(0);
                            }
                        });

                    } else if (state == 6) {
                        detailViewModel.loadQuickReplyWords();
                    }
                }
            }
        });
        detailViewModel.getQuickReplyWords().observe(lifecycleOwner, new Observer<String>() {
            @Override
            public void onChanged(String words) {
                onQuickReplyChanged(words);
            }

            // Both views live inside a list item, so they are looked up through the RecyclerView
            // and cached once found; until quickReplyView is found, nothing is shown or hidden.
            public void onQuickReplyChanged(String words) {
                //首次加载
                if (quickReplyView == null) {
                    quickReplyView = commentRecyclerView.findViewById(R.id.tv_quick_reply);
                }
                if (rantingLessView == null) {
                    rantingLessView = commentRecyclerView.findViewById(R.id.tv_ranting_less);
                }

                //有快捷回复词时显示快捷回复，否则显示锐评
                if (quickReplyView != null) {
                    if (TextUtils.isEmpty(words)) {
                        quickReplyView.setVisibility(View.GONE);

                        rantingLessView.setVisibility(View.VISIBLE);
                    } else {
                        rantingLessView.setVisibility(View.GONE);

                        //快捷回复添加特殊样式
                        quickReplyView.setVisibility(View.VISIBLE);
                        // The result reads 快速回复「words」 with the words colored; a tap sends the
                        // words as a new top-level comment through submitComment, with fast
                        // repeated taps ignored.
                        quickReplyView.setText(SpannableTextHelper.appendColoredText(new SpannableStringBuilder("快速回复「"), words, Color.parseColor("#10B8A1")).append("」"));
                        quickReplyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.onClick(v);
                                if (!ClickGuard.isFastClick(v)) {
                                    submitComment(null, words, null, null, null);
                                }
                            }
                        });
                    }
                }
            }
        });
        detailViewModel.getTipReplyWords().observe(lifecycleOwner, new Observer<String>() {
            @Override
            public void onChanged(String words) {
                onTipChanged(words);
            }

            // Empty tip words leave the current input hint unchanged.
            public void onTipChanged(String words) {
                if (!TextUtils.isEmpty(words)) {
                    inputBottomView.setText(words);
                }
            }
        });

        detailViewModel.getItems().observe(lifecycleOwner, new Observer<List<AdapterItem>>() {
            @Override
            public void onChanged(List<AdapterItem> items) {
                onItemsChanged(items);
            }

            public void onItemsChanged(List<AdapterItem> items) {
                commentAdapter.submitList(items);
            }
        });
        detailViewModel.getTopicList().observe(lifecycleOwner, new Observer<List<AdapterItem>>() {
            @Override
            public void onChanged(List<AdapterItem> items) {
                onTopicsChanged(items);
            }

            public void onTopicsChanged(List<AdapterItem> items) {
                topicAdapter.submitList(items);
                topicsView.setVisibility(items != null && !items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        detailViewModel.getCommentScroll().observe(lifecycleOwner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer scroll) {
                onScrollRequested(scroll);
            }

            public void onScrollRequested(Integer scroll) {
                //收起顶部，滚动到评论区
                if (appBarLayout.getVisibility() == View.VISIBLE) {
                    appBarLayout.setExpanded(false, true);
                }
                scrollerLayout.scrollToChild(commentReplyView);
            }
        });

        //只处理本帖的回复请求
        commentViewModel.getArticle().observe(lifecycleOwner, new Observer<Article>() {
            @Override
            public void onChanged(Article replyArticle) {
                onCommentArticleChanged(replyArticle);
            }

            public void onCommentArticleChanged(Article reply) {
                if (reply != null && article != null && article.areItemsTheSame(reply)) {
                    onReplyClick();
                }
            }
        });

        commentViewModel.getComment().observe(lifecycleOwner, new Observer<ArticleComment>() {
            @Override
            public void onChanged(ArticleComment articleComment) {
                onCommentChanged(articleComment);
            }

            // A non-null comment opens the reply panel targeting it, after the login check in
            // replyToComment.
            public void onCommentChanged(ArticleComment articleComment) {
                if (articleComment != null) {
                    replyToComment(articleComment);
                }
            }
        });

        commentSortViewModel.getSortLabels().observe(lifecycleOwner, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> labels) {
                onSortLabelsChanged(labels);
            }

            public void onSortLabelsChanged(List<String> labels) {
                // Null or empty labels hide the tab bar; otherwise the tabs are rebuilt from the
                // labels.
                if (labels == null || labels.isEmpty()) {
                    sortTabLayout.setVisibility(View.GONE);
                } else {
                    sortTabLayout.setTabData(labels);
                    sortTabLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        commentSortViewModel.getSortType().observe(lifecycleOwner, new Observer<AbsSortViewModel.SortType>() {
            @Override
            public void onChanged(AbsSortViewModel.SortType sortType) {
                onSortTypeChanged(sortType);
            }

            public void onSortTypeChanged(AbsSortViewModel.SortType sortType) {
                //保证选中状态正确
                int index = sortType.getIndex();
                if (index >= 0 && index != sortTabLayout.getCurrentTab()) {
                    sortTabLayout.setCurrentTab(index);
                }

                // The list reloads only when queryByKeyword reports that the sort actually changed.
                boolean needRefresh = detailViewModel.queryByKeyword(sortType.getSort());
                if (needRefresh) {
                    refreshArticle(false);
                }
            }
        });
    }

    @Override
    protected boolean loadData() {
        // Lazy-load entry: without network only the error overlay is shown and nothing is
        // requested; with network a full loading-page refresh starts. Returns false in both cases.
        Context context = getContext();
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            progressHelper.showError(getString(R.string.recommend_nodata_try));
        } else {
            refreshArticle(true);
        }
        return false;
    }

    /**
     * 刷新动态
     *
     * @param useLoading 是否显示加载状态页，否则显示下拉刷新
     */
    public void refreshArticle(boolean useLoading) {
        // Shared by lazy load, pull-to-refresh, the retry buttons and sort changes. Without
        // network it only shows a toast and stops the spinner, even when the loading page was
        // asked for. Otherwise the loading page or spinner is set before the request; a missing or
        // deleted article gets a full detail load, a held one only a list refresh, and tip words
        // are requested either way.
        Context context = getContext();
        if (context == null) {
            return;
        }
        //没网了
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            Toast.makeText(context, ResourceUtil2.getString(context, "net_unusable"), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            return;
        }

        if (useLoading) {
            //先恢复为加载中
            progressHelper.showToast((String) null);
        } else {
            refreshLayout.setRefreshing(true);
        }

        //拉取文档数据
        if (isArticleDeleted()) {
            //拉取详情
            detailViewModel.loadDetail(articleId);
        } else {
            detailViewModel.refresh();
        }

        //请求提示词
        detailViewModel.loadTipReplyWords();
    }

    /**
     * True when no article is held yet or the held one reports itself deleted; this decides
     * between a full detail load and a list refresh.
     */
    private boolean isArticleDeleted() {
        Article viewArticle = article;
        return viewArticle == null || viewArticle.isDeleted();
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // Skipped while the pull-to-refresh spinner is showing, so paging never runs alongside a
        // refresh; otherwise the footer shows loading before the request.
        if (!refreshLayout.isRefreshing()) {
            commentAdapter.showLoadMore();
            detailViewModel.loadMore();
        }
    }

    /**
     * A post with a video keeps the toolbar transparent and uses the video area; a post without
     * one, or a null article, gets an opaque toolbar, a hidden video area, a released player and a
     * bar that collapses to toolbar height. The controller and listeners are set up once per
     * fragment, while cover, source and the long-press check are applied on every update.
     */
    private void setupVideo(Article article) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (article != null && !TextUtils.isEmpty(article.video)) {
            toolbarView.setAlphaBackgroundColor(0);
            toolbarView.setScrollAlpha(0f);

            if (rankingPlayerController == null) {
                //第一次配置
                rankingPlayerController = new RankingPlayerController(context);
                rankingPlayerController.autoPlay = false;
                videoPlayer.setController(rankingPlayerController);

                // Playback starts at full volume with autoPlay off; mute changes made in the
                // controller are written to ArticleMuteSetting.
                videoPlayer.setVolume(videoPlayer.getMaxVolume());
                rankingPlayerController.listener = new PlayerListener() {
                    @Override
                    public void onMuteChanged(boolean muted) {
                        ArticleMuteSetting.getInstance(context).setMuted(muted);
                    }
                };

                // The real video size replaces any size given in the arguments, passed on as
                // height then width.
                videoPlayer.sizeListener = new VideoSizeListener() {
                    @Override
                    public void onVideoSizeChanged(int width, int height) {
                        ArticleDetailFragment.this.resizeVideoArea(height, width);
                    }
                };
                videoPlayer.eventListener = new PlayerEventListener() {
                    @Override
                    public void onPreparedStart() {
                        // Before playback the bar may collapse only to the height chosen in
                        // resizeVideoArea; once playing, paused or completed it may collapse down
                        // to the toolbar, so a short video keeps its full height until it starts.
                        setCollapsedHeight(collapsedHeight);
                    }

                    @Override
                    public void onPlaying() {
                        setCollapsedHeight(toolbarView.getHeight());
                    }

                    @Override
                    public void onPaused() {
                        setCollapsedHeight(toolbarView.getHeight());
                        //播放进度记为 0
                        PositionStore.savePlayPosition(context, videoPlayer.getUrl(), 0L);
                    }

                    @Override
                    public void onCompleted() {
                        setCollapsedHeight(toolbarView.getHeight());
                        // With no sized video area, meaning maxVideoHeight is still 0 or below,
                        // completion switches to an opaque toolbar with the dark status-bar style
                        // and records that in statusBarDark.
                        if (maxVideoHeight <= 0) {
                            //没有视频区域高度，恢复为不透明标题栏
                            toolbarView.setAlphaBackgroundColor(Color.WHITE);
                            toolbarView.setScrollAlpha(1f);
                            StatusBarHelper.applyDarkStatusBar(context);
                            statusBarDark = true;
                        }
                    }
                };
            }

            // Applied on every article update, so a reloaded post with a new cover or video source
            // replaces the old one.
            rankingPlayerController.setImage(article.cover);
            rankingPlayerController.setVideoSource(article.video);
            rankingPlayerController.postLongPressCheck();
        } else {
            toolbarView.setAlphaBackgroundColor(Color.WHITE);
            toolbarView.setScrollAlpha(1f);

            // With no video, the area is hidden, the player is released (and cleared if it is the
            // current one), and the bar collapses to the toolbar height.
            videoContainerView.setVisibility(View.GONE);
            //释放资源
            ScrollVideoManager.getInstance().releasePlayer(videoPlayer);
            setCollapsedHeight(toolbarView.getHeight());
            StatusBarHelper.applyDarkStatusBar(context);
            statusBarDark = true;
        }
    }

    /**
     * 计算视频区域
     */
    private void resizeVideoArea(int videoHeight, int videoWidth) {
        //视频高度限制在屏高的 23% ~ 66% 之间
        Log.e("ArticleDetailFragment", "resizeVideoArea: videoSize = " + videoHeight + "-" + videoWidth);
        // Landscape when wider than high; with a width of 0 the given height is used as a pixel
        // height without scaling.
        videoPlayer.landscape = videoWidth > videoHeight;

        DisplayMetrics dm = getResources().getDisplayMetrics();

        if (videoWidth > 0) {
            //计算按屏宽缩放后的高度
            videoHeight = (int) (dm.widthPixels * 1.0f / videoWidth * videoHeight);
            Log.e("ArticleDetailFragment", "resizeVideoArea: scaleToVideoHeight = " + videoHeight);
        }
        // On that screen min is 792, max 1584 and collapsed 552. Heights above max are cut to max
        // and collapse to 552; heights above min up to max are kept and collapse to 552; heights
        // at or below min are raised to at least 552 and collapse to their own height, so the 607
        // px video never shrinks. A 720 x 1280 portrait video scales to 1920 and is cut to 1584.
        int min = (int) (dm.heightPixels * 0.33f);
        int max = (int) (dm.heightPixels * 0.66f);
        int collapsedHeight = (int) (dm.heightPixels * 0.23f);

        Log.e("ArticleDetailFragment", "resizeVideoArea: limit = " + max + "-" + min + "-" + collapsedHeight);
        if (videoHeight > max) {
            videoHeight = max;
        } else {
            if (videoHeight <= min) {
                videoHeight = Math.max(videoHeight, collapsedHeight);
                //较矮的视频折叠后保持完整高度
                collapsedHeight = videoHeight;
            }
        }
        Log.e("ArticleDetailFragment", "resizeVideoArea: maxHeight = " + maxVideoHeight + " - " + videoHeight);
        // Layout changes only when the height differs; when it is unchanged, the previously stored
        // collapse height is applied rather than the one just computed.
        if (maxVideoHeight != videoHeight) {
            maxVideoHeight = videoHeight;
            this.collapsedHeight = collapsedHeight;

            ViewGroup.LayoutParams layoutParams = videoContainerView.getLayoutParams();
            layoutParams.height = videoHeight;
            videoContainerView.setLayoutParams(layoutParams);
            videoContainerView.setVisibility(View.VISIBLE);
        }
        setCollapsedHeight(this.collapsedHeight);
    }

    /**
     * 设置折叠后保留的高度
     *
     * @param height 收缩的高度
     */
    private void setCollapsedHeight(int height) {
        // Calls setMinimumHeight only when the value differs, avoiding a layout request for the
        // same height.
        if (collapsingToolbarView.getMinimumHeight() != height) {
            collapsingToolbarView.setMinimumHeight(height);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A video paused by onStop plays on when the page is shown again.
        if (pausedOnStop) {
            pausedOnStop = false;
            videoPlayer.restart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses only a video that is playing or buffering, and marks it so onStart can resume it.
        if (videoPlayer.isPlaying() || videoPlayer.isBufferingPlaying()) {
            pausedOnStop = true;
            videoPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player, and clears it from the manager if it is the one it holds.
        ScrollVideoManager.getInstance().releasePlayer(videoPlayer);
    }

    @Override
    public void onClick(View v) {
        // Every click is tracked before the fast-click guard, so ignored repeats are still
        // recorded.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) return;

        // Favorite passes the button's current selected state; the button itself is redrawn by the
        // favorite observer when a matching status arrives.
        if (v == inputBottomView) {
            //底部回复
            onReplyClick();
        } else if (v == bottomCommentView) {
            //底部评论
            detailViewModel.resetScroll();
        } else if (v == favoriteBottomView) {
            //底部收藏
            detailViewModel.toggleFavorite(favoriteBottomView.isSelected());
        }
    }

    /**
     * 点击回复按钮
     */
    private void onReplyClick() {
        // Clearing first means a plain reply tap cancels any action queued by the invitation flow,
        // which sets its action only after calling here.
        pendingAction = null;
        Context context = getContext();
        if (article == null) {
            return;
        }
        if (UserPreferenceHelper.ensureLoggedIn(context)) {
            getCommentInputHelper().replyToArticle(article);
        }
    }

    /**
     * 回复评论
     *
     * @param articleComment 评论
     */
    private void replyToComment(ArticleComment articleComment) {
        // Unlike onReplyClick, this leaves pendingAction as it is.
        if (UserPreferenceHelper.ensureLoggedIn(getContext())) {
            getCommentInputHelper().replyToComment(articleComment);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the page pauses; the context is cast to Activity.
        SoftKeyboardHelper.hideKeyboard((Activity) getContext());
    }

    /**
     * 处理返回键
     *
     * @return 是否已处理
     */
    public boolean handleBackPressed() {
        // The input panel gets the back press first; otherwise the result is whether the player is
        // in a special mode, and false leaves back handling to the host.
        CommentInputHelper2 helper = commentInputHelper;
        if (helper != null && helper.handleBackPressed()) {
            return true;
        }
        return ScrollVideoManager.isSpecialMode(videoPlayer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data for request 101 adds the selected image paths to the input
        // panel, and only if the panel already exists.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 101) {
            CommentInputHelper2 helper = commentInputHelper;
            if (helper != null) {
                helper.addImages(PhotoSelector.obtainPathResult(data));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void exposure() {
        super.exposure();
        // Reapplies the style recorded in statusBarDark each time the page is exposed, restoring
        // what the mask fade or the video setup last chose.
        if (statusBarDark) {
            StatusBarHelper.applyDarkStatusBar(getContext());
        } else {
            StatusBarHelper.applyLightStatusBar(getContext());
        }
    }
}
